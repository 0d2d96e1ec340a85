/*
 * Persists the whole favourites list as a single Gson string under one key. Every change therefore
 * reads the full list, edits it in memory and writes the full list back.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.model.Wallpaper;

/**
 * The favourite wallpapers, kept as one JSON list in the SharedPreferences "favorites_app".
 */
public class FavoritesStore {

    private static final String KEY = "favorites";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public FavoritesStore(Context context) {
        preferences = context.getSharedPreferences("favorites_app", Context.MODE_PRIVATE);
    }

    /**
     * Returns the saved list in the order it was saved; an empty list when nothing is saved.
     */
    public List<Wallpaper> getFavorites() {
        // The null default tells "never saved" apart from "saved"; a saved empty list is stored as
        // "[]" and parses back to an empty list.
        String json = preferences.getString(KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the List<Wallpaper> element type, which Gson
        // needs to build Wallpaper objects rather than generic maps.
        return gson.fromJson(json, new TypeToken<List<Wallpaper>>() {
        }.getType());
    }

    public void saveFavorites(List<Wallpaper> favorites) {
        // apply returns before the disk write finishes, but getFavorites in the same process reads
        // the new value at once.
        preferences.edit().putString(KEY, gson.toJson(favorites)).apply();
    }
}
