/*
 * Holds one catalogue entry, filled by Gson field by field. The fields are package-visible, so the
 * package's tests can reset downloadUrl.
 */
package unnamed;

/**
 * One entry of the song catalogue, read from res/raw/songs.json.
 */
public class Song {
    String title;
    String subtitle;
    String artist;
    String album;
    String description;
    String category;
    /**
     * Favourites, download status and progress are all keyed by this url.
     */
    String downloadUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
