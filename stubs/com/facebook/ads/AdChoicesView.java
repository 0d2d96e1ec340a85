// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdChoicesView: a small label
// marking the ad, as the SDK's AdChoices badge does.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    /**
     * Ignores nativeAd and expandable, unlike the SDK's view.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
