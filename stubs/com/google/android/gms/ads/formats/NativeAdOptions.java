// Stand-in for Google Mobile Ads' NativeAdOptions (com.google.android.gms.ads.formats.NativeAdOptions).
// The code only ever builds the default options, and the plain stand-in ad has nothing they would
// change, so they carry no settings.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
