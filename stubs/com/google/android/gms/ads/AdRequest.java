// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest, also named
// d.h.b.c.a.d_2 in the decompiled code): the request a banner or native-ad load carries.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        // addTestDevice: every device gets the same plain stand-in ad, test device or not.
        public Builder b(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
