// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest, also named
// d.h.b.c.a.d_2 in the decompiled code): the request a banner or native-ad load carries. It holds
// the test device ids its builder was given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        // addTestDevice
        public Builder b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
