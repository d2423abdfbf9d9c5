/*
 * Keeps the favourites as one Gson JSON array in SharedPreferences, with no copy in memory: every
 * query and every change first reads and parses the whole array, and each add or remove writes the
 * whole array back. The list is read back as the class given at construction.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The saved favourites, kept as a JSON list in the app's SharedPreferences so they outlive a
 * restart. Entries are read back as the given class.
 */
public class FavouriteStore {

    /**
     * The same string names both the preferences file and the key inside it.
     */
    private static final String KEY = "favourites";
    private final SharedPreferences preferences;
    private final Class<? extends Song> type;
    private final Gson gson = new Gson();

    public FavouriteStore(Context context, Class<? extends Song> type) {
        this.preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        this.type = type;
    }

    public <T extends Song> ArrayList<T> getFavourites() {
        // A missing key reads as "[]", so callers get an empty list rather than null.
        return gson.fromJson(preferences.getString(KEY, "[]"), TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    public boolean isFavourite(String url) {
        for (Song song : getFavourites()) {
            if (song.getDownloadUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for a duplicate; SongsAdapter calls isFavourite first.
     */
    public void add(Song song) {
        ArrayList<Song> favourites = getFavourites();
        favourites.add(song);
        save(favourites);
    }

    public void remove(String url) {
        ArrayList<Song> favourites = getFavourites();
        // Drops every entry with the url, duplicates included.
        favourites.removeIf(song -> song.getDownloadUrl().equals(url));
        save(favourites);
    }

    private void save(ArrayList<Song> favourites) {
        // With apply() the write to disk happens later, but the next getFavourites already reads
        // the new string.
        preferences.edit().putString(KEY, gson.toJson(favourites)).apply();
    }
}
