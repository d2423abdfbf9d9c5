package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ultra.sunderkand.R;
import com.ultra.sunderkand.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the started app, its grid and its rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    MainActivity activity;

    MainActivity start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    void open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Runs the main thread until the condition holds, while downloads go on in the background. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    RecyclerView grid() {
        return activity.findViewById(R.id.rv_songs);
    }

    ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : ((SongsAdapter) grid().getAdapter()).songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * The row at the position, laid out afresh so that it shows the latest state. The grid fades
     * no rows: a progress report that comes while a row fades is drawn on the view going out.
     */
    SongsAdapter.SongViewHolder row(int position) {
        idle();
        RecyclerView grid = grid();
        grid.setItemAnimator(null);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        return (SongsAdapter.SongViewHolder) grid.findViewHolderForAdapterPosition(position);
    }
}
