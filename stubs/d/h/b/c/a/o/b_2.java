// Stand-in for Google Mobile Ads' NativeAdOptions (com.google.android.gms.ads.formats.NativeAdOptions,
// named d.h.b.c.a.o.b_2 wherever the code uses it). The code only ever builds the default options,
// and the plain stand-in ad has nothing they would change, so they carry no settings.
package d.h.b.c.a.o;

public class b_2 {

    // NativeAdOptions.Builder
    public static class a_2 {

        // build
        public b_2 a() {
            return new b_2();
        }
    }
}
