package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

/**
 * The rows of SongsAdapter for the saved favourites; a favourite tap takes the song off the store
 * and off the grid.
 */
public class FavouritesAdapter extends SongsAdapter {

    public FavouritesAdapter(Context context, ArrayList<FavouriteSong> favourites, SongActionListener listener, DownloadManager downloadManager) {
        super(context, favourites, listener, downloadManager);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavouriteViewHolder(super.onCreateViewHolder(parent, viewType).itemView);
    }

    @Override
    void onFavouriteTapped(int position, Song song) {
        favouriteStore.remove(song.getDownloadUrl());
        songs.remove(position);
        listener.onFavouriteClicked(position, song.getDownloadUrl());
    }

    public static class FavouriteViewHolder extends SongViewHolder {
        public FavouriteViewHolder(View view) {
            super(view);
        }
    }
}
