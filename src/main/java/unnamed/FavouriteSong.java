package unnamed;

/**
 * A song saved in FavouriteStore.
 */
public class FavouriteSong extends Song {
}
