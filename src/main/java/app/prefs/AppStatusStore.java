/*
 * Thin wrapper over one private preferences file that holds string, boolean and int status values
 * by key. Every write goes through apply, which updates memory at once and saves to disk in the
 * background. A read right after a write in the same process therefore sees the new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's status values (login, subscription, settings) in the SharedPreferences "status_app",
 * the same file MainActivity and SettingsActivity also read directly.
 */
public class AppStatusStore {

    private final SharedPreferences preferences;

    public AppStatusStore(Context context) {
        preferences = context.getSharedPreferences("status_app", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored string, or "" when the key is unset.
     */
    public String getStatus(String key) {
        return preferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A key written here can only be read back as a boolean on the raw preferences; getStatus on
     * it would throw ClassCastException, since getString rejects a non-string value.
     */
    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads an int written with putInt (the auto wallpaper spinners), 0 when unset.
     */
    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Removes the key whatever its type; afterwards getStatus gives "" and readInt gives 0.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
