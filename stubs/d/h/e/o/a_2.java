// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (named d.h.e.o.a_2 by
// the code): topic subscriptions are logged, as the SDK logs them.
package d.h.e.o;

import android.util.Log;

import d.h.b.c.n.h_2;

public class a_2 {
    private static a_2 instance;

    /** getInstance. */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** subscribeToTopic. */
    public h_2<Void> a(String topic) {
        Log.d("FirebaseMessaging", "Subscribed to topic " + topic);
        return new h_2<>(null);
    }
}
