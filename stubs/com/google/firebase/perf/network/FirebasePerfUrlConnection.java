// Stand-in for Firebase Performance Monitoring's
// com.google.firebase.perf.network.FirebasePerfUrlConnection (Firebase's servers can't be had).
// With nothing to record into, instrument hands the connection back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    /** Takes a URLConnection (typed Object, as in the SDK) and returns it to be used as usual. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
