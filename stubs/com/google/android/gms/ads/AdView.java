// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads.AdView). A small real
// view: each loadAd answers on the main thread with one plain ad whose text is the view's ad unit
// id (the layout's adUnitId attribute), then tells the listener it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final String adUnitId;
    private final TextView textView;
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adUnitId = attrs.getAttributeValue(RES_AUTO, "adUnitId");
        textView = new TextView(context);
        addView(textView);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * The request is ignored and the load never fails.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(adUnitId);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
