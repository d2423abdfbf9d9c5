/*
 * Tests that the app starts on All Songs, showing all five songs of the shipped catalogue in two
 * columns, and that the three buttons switch screens. It also tests two filters: the toolbar
 * search, which matches the query in any text field and ignores case, and filterByTitle, which
 * matches titles only.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ultra.sunderkand.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AllSongsTest extends AppTest {

    @Test
    public void startsOnAllSongsWithEveryCatalogueSongInTwoColumns() {
        start();
        assertTrue(fragment() instanceof AllSongsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchViewToolbar).getVisibility());
        assertEquals(SongRepository.getInstance().getSongs().size(), grid().getAdapter().getItemCount());
        assertEquals(5, grid().getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        open(R.id.btnFavourites);
        assertTrue(fragment() instanceof FavouriteFragment);
        open(R.id.btnAboutUs);
        assertTrue(fragment() instanceof AboutUsFragment);
        open(R.id.btnAllSongs);
        assertTrue(fragment() instanceof AllSongsFragment);
    }

    @Test
    public void toolbarSearchKeepsSongsWithTheTextInAnyFieldIgnoringCase() {
        start();
        SearchView search = activity.findViewById(R.id.searchViewToolbar);
        // Each case is a query followed by the titles expected, in order. Some queries match
        // through fields other than the title, and the last case expects no match.
        String[][] cases = {
                {"RAVI", "Morning Prayer", "Evening Lamp"},
                {"long leap", "Ocean Crossing", "Victory Song"},
                {"Flute", "River of Grace"},
                {"finale", "Victory Song"},
                {"ocean", "Ocean Crossing"},
                {"nothing like it"},
        };
        // setQuery with false does not submit the query, so the grid changes just from typing the
        // text.
        for (String[] searched : cases) {
            search.setQuery(searched[0], false);
            assertEquals(searched[0], Arrays.asList(searched).subList(1, searched.length), titles());
        }
        // An empty query brings all five songs back.
        search.setQuery("", false);
        assertEquals(5, titles().size());
    }

    @Test
    public void filterByTitleKeepsTitleMatchesOnly() {
        start();
        AllSongsFragment fragment = (AllSongsFragment) fragment();
        fragment.filterByTitle("LAMP");
        assertEquals(List.of("Evening Lamp"), titles());
        // "ravi" is found by the toolbar search but not here, because filterByTitle looks at
        // titles only.
        fragment.filterByTitle("ravi");
        assertEquals(List.of(), titles());
    }
}
