// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (Firebase's servers can't be had). It is a plain android.app.Service: whoever delivers a push
// (a test, or the start command) calls onMessageReceived with a RemoteMessage, and onNewToken with
// a new device token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    private static final String TAG = "FirebaseMessaging";

    /** Called for each data message; the SDK's own version only lets it pass. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "message received: " + remoteMessage.getData());
    }

    /** Called with each new device token. */
    public void onNewToken(String token) {
        Log.d(TAG, "new token: " + token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Messages are delivered by direct calls, not through a bound interface.
        return null;
    }
}
