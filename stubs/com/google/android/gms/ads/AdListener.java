// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener). As in the real
// class, each callback does nothing until a subclass overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

    // The default ignores the event.
    public void onAdLoaded() {
    }

    // The default ignores the error code.
    public void onAdFailedToLoad(int errorCode) {
    }
}
