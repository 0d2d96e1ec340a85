// Stand-in for Google Mobile Ads' UnifiedNativeAd (com.google.android.gms.ads.formats.UnifiedNativeAd):
// a native ad's texts.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private final String headline;
    private final String advertiser;
    private final String body;
    private final String callToAction;

    /**
     * The SDK's class is abstract; this public constructor exists only in the stub.
     */
    public UnifiedNativeAd(String headline, String advertiser, String body, String callToAction) {
        this.headline = headline;
        this.advertiser = advertiser;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
