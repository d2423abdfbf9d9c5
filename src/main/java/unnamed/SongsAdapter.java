/*
 * Binds each song of a list to a grid row. The row's controls come from DownloadManager's status
 * for the song's url, the percent stored in MainActivity.downloadProgress, and whether the url is
 * in FavouriteStore. Taps go to the SongActionListener together with the row's current position.
 * Only the favourite tap changes state here: it toggles the store before telling the listener, and
 * FavouritesAdapter overrides that step. A row changes only when it is bound again, which is why
 * MainActivity calls refreshList when a download ends.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ultra.sunderkand.R;
import com.ultra.sunderkand.activities.MainActivity;
import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

/**
 * One row a song: title, favourite toggle, and the download control, or while it is queued or
 * running its cancel control and progress, or "Done" once the file is complete.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongViewHolder> {

    final Context context;
    /**
     * The list is held as given, so when FavouritesAdapter removes a song it removes it from this
     * same list and the row count drops.
     */
    final ArrayList<? extends Song> songs;
    final SongActionListener listener;
    final DownloadManager downloadManager;
    final FavouriteStore favouriteStore;

    public SongsAdapter(Context context, ArrayList<? extends Song> songs, SongActionListener listener, DownloadManager downloadManager) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.downloadManager = downloadManager;
        // Each adapter opens its own store, reading entries as FavouriteSong, over the one shared
        // preferences file.
        this.favouriteStore = new FavouriteStore(context, FavouriteSong.class);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        final Song song = songs.get(position);
        final String url = song.getDownloadUrl();
        holder.title.setText(song.getTitle());
        holder.favourite.setText(favouriteStore.isFavourite(url) ? "Unfavourite" : "Favourite");
        // For example, IN_QUEUE or IN_PROGRESS hides Download and shows Cancel, and COMPLETED
        // hides both. NOT_STARTED and INCOMPLETE show Download only, so an incomplete file can be
        // fetched again.
        DownloadManager.Status status = downloadManager.getDownloadStatus(url);
        boolean active = status == DownloadManager.Status.IN_QUEUE || status == DownloadManager.Status.IN_PROGRESS;
        holder.download.setVisibility(active || status == DownloadManager.Status.COMPLETED ? View.GONE : View.VISIBLE);
        holder.cancel.setVisibility(active ? View.VISIBLE : View.GONE);
        if (status == DownloadManager.Status.IN_QUEUE) {
            holder.status.setText("Queued");
        } else if (status == DownloadManager.Status.IN_PROGRESS) {
            // The percent is read when the row is bound; a url with no entry shows 0%.
            holder.status.setText(MainActivity.downloadProgress.getOrDefault(url, 0) + "%");
        } else {
            // NOT_STARTED and INCOMPLETE leave the status text empty.
            holder.status.setText(status == DownloadManager.Status.COMPLETED ? "Done" : "");
        }
        // The position is read at tap time rather than at binding, so it still points at the right
        // row after earlier rows are removed. It is NO_POSITION, which is -1, if the row has left
        // the adapter.
        holder.favourite.setOnClickListener(v -> onFavouriteTapped(holder.getAdapterPosition(), song));
        holder.download.setOnClickListener(v -> listener.onDownloadClicked(holder.getAdapterPosition(), url));
        holder.cancel.setOnClickListener(v -> listener.onCancelClicked(holder.getAdapterPosition(), url));
    }

    /**
     * The toggle is decided by the store's current state, not by the button text.
     */
    void onFavouriteTapped(int position, Song song) {
        if (favouriteStore.isFavourite(song.getDownloadUrl())) {
            favouriteStore.remove(song.getDownloadUrl());
        } else {
            favouriteStore.add(song);
        }
        listener.onFavouriteClicked(position, song.getDownloadUrl());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final Button favourite;
        final TextView status;
        final Button download;
        final Button cancel;

        public SongViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtTitle);
            favourite = view.findViewById(R.id.btnFavourite);
            status = view.findViewById(R.id.txtStatus);
            download = view.findViewById(R.id.btnDownload);
            cancel = view.findViewById(R.id.btnCancel);
        }
    }
}
