// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener, also named
// d.h.b.c.a.b_2 in the decompiled code). As in the real class, each callback does nothing until a
// subclass overrides it: d() is onAdLoaded, a(int) onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    // onAdLoaded: the default ignores the event.
    public void d() {
    }

    // onAdFailedToLoad: the default ignores the error code.
    public void a(int errorCode) {
    }
}
