// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest): the
// request a banner or native-ad load carries.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        // Every device gets the same plain stand-in ad, test device or not.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
