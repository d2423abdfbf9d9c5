/*
 * Exercises favouriting through the app's screens: each test marks songs on the full list, then
 * opens the favourites screen and checks the titles shown there. The shared helper leaves the
 * first two songs favourited, and most tests build on that pair. They call start() again to check
 * the choices last, and they drive the toolbar search, the fragment's title filter and the store
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.appcompat.widget.SearchView;

import com.ultra.sunderkand.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FavouritesTest extends AppTest {

    /**
     * Leaves exactly the first two rows favourited; the label check on the third row shows a click
     * changes only its own row.
     */
    private void favouriteFirstTwoSongs() {
        start();
        row(0).favourite.performClick();
        row(1).favourite.performClick();
        assertEquals("Unfavourite", row(1).favourite.getText().toString());
        assertEquals("Favourite", row(2).favourite.getText().toString());
    }

    @Test
    public void songsFavouritedOnAllSongsShowOnFavouritesAfterARestart() {
        favouriteFirstTwoSongs();
        start();
        open(R.id.btnFavourites);
        assertEquals(List.of("Morning Prayer", "River of Grace"), titles());
    }

    @Test
    public void aSecondTapOnAllSongsTakesTheFavouriteOff() {
        favouriteFirstTwoSongs();
        row(0).favourite.performClick();
        assertEquals("Favourite", row(0).favourite.getText().toString());
        open(R.id.btnFavourites);
        assertEquals(List.of("River of Grace"), titles());
    }

    @Test
    public void searchAndTitleFilterNarrowTheFavourites() {
        favouriteFirstTwoSongs();
        open(R.id.btnFavourites);
        SearchView search = activity.findViewById(R.id.searchViewToolbar);
        // Neither title contains "meera" in any case, yet the second song matches, so the search
        // looks at more than the shown title.
        search.setQuery("MEERA", false);
        assertEquals(List.of("River of Grace"), titles());
        search.setQuery("", false);
        assertEquals(2, titles().size());
        FavouriteFragment fragment = (FavouriteFragment) fragment();
        fragment.filterFavouritesByTitle("r");
        assertEquals(List.of("Morning Prayer", "River of Grace"), titles());
        // The second song is removed straight from the store, keyed by its download URL; the next
        // filter drops it, so the filter rereads stored favourites rather than the grid.
        new FavouriteStore(activity, FavouriteSong.class).remove(SongRepository.getInstance().getSongs().get(1).getDownloadUrl());
        fragment.filterFavouritesByTitle("r");
        assertEquals(List.of("Morning Prayer"), titles());
    }

    @Test
    public void takingAFavouriteOffOnFavouritesRemovesItFromTheGrid() {
        favouriteFirstTwoSongs();
        open(R.id.btnFavourites);
        row(0).favourite.performClick();
        assertEquals(List.of("River of Grace"), titles());
        row(0);
        assertEquals(1, grid().getChildCount());
        start();
        open(R.id.btnFavourites);
        assertEquals(List.of("River of Grace"), titles());
    }

    @Test
    public void aFavouriteTakenOffWhileSearchingStaysOffWhenTheSearchChanges() {
        favouriteFirstTwoSongs();
        open(R.id.btnFavourites);
        SearchView search = activity.findViewById(R.id.searchViewToolbar);
        search.setQuery("River", false);
        row(0).favourite.performClick();
        // Clearing the search must not bring back the song taken off while filtered.
        search.setQuery("", false);
        assertEquals(List.of("Morning Prayer"), titles());
    }

    @Test
    public void withNoFavouritesAMessageShowsAndNoGrid() {
        start();
        open(R.id.btnFavourites);
        assertEquals("Favorite list is empty.", ShadowToast.getTextOfLatestToast());
        // With nothing stored the grid gets no adapter at all, not an empty one.
        assertNull(grid().getAdapter());
    }
}
