package unnamed;

/**
 * Taps on a song row, and the redraw when a download ends.
 */
public interface SongActionListener {
    void onSongRemoved(int i, String Url);

    void onFavouriteClicked(int i, String Url);

    void onDownloadClicked(int i, String Url);

    void onCancelClicked(int i, String Url);

    void refreshList();
}
