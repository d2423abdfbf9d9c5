package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ultra.sunderkand.R;

import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The song catalogue shipped with the app in res/raw/songs.json, loaded once at start.
 */
public class SongRepository {

    private static SongRepository instance;
    private final ArrayList<Song> songs;

    private SongRepository(ArrayList<Song> songs) {
        this.songs = songs;
    }

    /** Called by MainActivity at start, before any fragment asks for the instance. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.songs));
            instance = new SongRepository(new Gson().fromJson(reader, new TypeToken<ArrayList<Song>>() {}.getType()));
        }
    }

    public static SongRepository getInstance() {
        return instance;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
