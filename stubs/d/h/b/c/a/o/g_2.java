// Stand-in for Google Mobile Ads' UnifiedNativeAd (com.google.android.gms.ads.formats.UnifiedNativeAd,
// named d.h.b.c.a.o.g_2 wherever the code uses it): a native ad's texts. b_2 is its
// OnUnifiedNativeAdLoadedListener, a(ad) being onUnifiedNativeAdLoaded.
package d.h.b.c.a.o;

public class g_2 {
    private final String headline;
    private final String advertiser;
    private final String body;
    private final String callToAction;

    public g_2(String headline, String advertiser, String body, String callToAction) {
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

    public interface b_2 {
        void a(g_2 unifiedNativeAd);
    }
}
