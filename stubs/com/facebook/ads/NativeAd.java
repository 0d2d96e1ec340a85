// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAd (the ad servers can't
// be had). Each load answers with one plain ad built from the request: its placement id is the
// headline, the other texts are plain strings. The answer reaches the listener on the main thread,
// so the app's own ad code runs.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    private final String placementId;
    private NativeAdListener listener;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with the plain ad. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaDownloaded(NativeAd.this);
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    /** The registered views stop reporting clicks. */
    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /** The headline, here the placement id. */
    public String getAdvertiserName() {
        return placementId;
    }

    public String getAdBodyText() {
        return "A plain ad for " + placementId;
    }

    public String getAdSocialContext() {
        return "Plain ad";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * Shows the ad's media and icon (plain colours), makes the clickable views report clicks to
     * the listener, and logs the impression.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        mediaView.setBackgroundColor(Color.LTGRAY);
        adIconView.setBackgroundColor(Color.GRAY);
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks only reach the listener; the SDK's also open the advertiser's
                    // destination.
                    listener.onAdClicked(NativeAd.this);
                }
            });
            registeredViews.add(view);
        }
        // Reported at once on registering, whereas the SDK logs an impression only once the ad is
        // shown on screen.
        listener.onLoggingImpression(this);
    }
}
