// Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms.ads.AdLoader, named d.h.b.c.a.c_2
// wherever the code uses it). Each load answers on the main thread with one plain native ad whose
// headline is the loader's ad unit id, handed to the native-ad listener; the ad listener then hears
// that an ad loaded.
package d.h.b.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import d.h.b.c.a.o.b_2;
import d.h.b.c.a.o.g_2;

public class c_2 {
    private final String adUnitId;
    private final g_2.b_2 nativeAdListener;
    private final AdListener adListener;

    private c_2(String adUnitId, g_2.b_2 nativeAdListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    // loadAd
    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAdListener.a(new g_2(adUnitId, "Google", "Plain test ad", "Open"));
                adListener.d();
            }
        });
    }

    // AdLoader.Builder
    public static class a_2 {
        private final String adUnitId;
        private g_2.b_2 nativeAdListener;
        private AdListener adListener;

        public a_2(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        // forUnifiedNativeAd
        public a_2 a(g_2.b_2 listener) {
            this.nativeAdListener = listener;
            return this;
        }

        // withAdListener
        public a_2 a(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        // withNativeAdOptions: the plain ad has no images or video, so the options change nothing.
        public a_2 a(b_2 options) {
            return this;
        }

        // build
        public c_2 a() {
            return new c_2(adUnitId, nativeAdListener, adListener);
        }
    }
}
