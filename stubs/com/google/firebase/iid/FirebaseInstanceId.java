// Stand-in for Firebase's FirebaseInstanceId. The Firebase servers can't be had, so the token is
// made locally, once per process.
package com.google.firebase.iid;

import d.h.b.c.n.h_2;
import d.h.e.k.a_2;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** getInstanceId: a task already complete with this instance's token. */
    public h_2<a_2> b() {
        return new h_2<>(new a_2(token));
    }

    /** getToken. */
    public String c() {
        return token;
    }
}
