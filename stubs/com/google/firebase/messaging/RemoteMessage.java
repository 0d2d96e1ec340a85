// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (Firebase's
// servers can't be had): a data message made, as in the SDK, from a Bundle of string values,
// whose data map the app reads with getData().
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data payload (its string values); a missing key reads as null. */
    public Map<String, String> getData() {
        // Keeps every String value, not dropping the reserved keys the SDK's getData skips.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
