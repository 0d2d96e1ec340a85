// Stand-in for Firebase's FirebaseDynamicLinks. Without the Firebase servers a dynamic link is the
// intent's own data URI; an intent without one gives a null link data, as the library does.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import d.h.b.c.n.h_2;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public h_2<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent.getData() == null) {
            return new h_2<>(null);
        }
        return new h_2<>(new PendingDynamicLinkData(intent.getData()));
    }
}
