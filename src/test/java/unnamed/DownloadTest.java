/*
 * Runs real downloads against an HTTP server on loopback and checks the results through the grid
 * rows and through DownloadManager directly. Each test points the first catalogue songs at server
 * paths and starts the app. await then runs background threads and the main looper together until
 * a row text or a set of files appears. The gate holds gated responses halfway, so with a pool of
 * two threads two downloads keep running and a third stays queued.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.sun.net.httpserver.HttpServer;
import com.ultra.sunderkand.R;
import com.ultra.sunderkand.activities.MainActivity;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.DownloadManager.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

/**
 * Songs served from loopback: /gated/ files stop halfway until the gate opens, /broken/ files
 * stop halfway for good, others are sent whole.
 */
public class DownloadTest extends AppTest {

    /**
     * Each response announces this many bytes and sends half of them at once, so a held download
     * shows exactly 50%.
     */
    private static final int SIZE = 100_000;
    /**
     * Completing the gate releases every gated handler blocked in join.
     */
    private final CompletableFuture<Void> gate = new CompletableFuture<>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Announcing the full length lets the client compute percents and notice a short body.
            exchange.sendResponseHeaders(200, SIZE);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[SIZE / 2]);
            body.flush();
            if (path.startsWith("/broken/")) {
                // The handler throws after half the body, so the client gets fewer bytes than
                // announced and keeps a part file.
                throw new IOException("connection dropped halfway");
            }
            if (path.startsWith("/gated/")) {
                gate.join();
            }
            body.write(new byte[SIZE / 2]);
            exchange.close();
        });
        // The handlers run on a pool, so gated ones can block without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        // Opening the gate before stopping frees any handler still blocked in join.
        gate.complete(null);
        server.stop(0);
    }

    /** Points the first songs of the catalogue at the server, each under the given folder. */
    private void serveSongs(String... folders) {
        // init loads only when nothing is loaded yet, so the edited urls are in the catalogue the
        // activity binds.
        SongRepository.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < folders.length; i++) {
            // DownloadManager names files after the last path segment, so song i is saved as
            // song<i>.mp3.
            SongRepository.getInstance().getSongs().get(i).downloadUrl =
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/" + folders[i] + "/song" + i + ".mp3";
        }
    }

    private String status(int position) {
        return row(position).status.getText().toString();
    }

    private List<String> files() {
        return Arrays.asList(activity.getFilesDir().list());
    }

    /** Two of them start and stop halfway; the third waits its turn. */
    private void downloadThreeGatedSongs() {
        // Songs 0 and 1 take both pool threads and hold at 50%, while song 2 stays IN_QUEUE.
        serveSongs("gated", "gated", "gated");
        start();
        for (int i = 0; i < 3; i++) {
            row(i).download.performClick();
        }
    }

    @Test
    public void downloadsShowQueuedThenPercentThenDoneAndSaveTheFilesWhole() throws Exception {
        downloadThreeGatedSongs();
        await(() -> status(0).equals("50%") && status(1).equals("50%"));
        assertEquals("Queued", status(2));
        assertEquals(View.VISIBLE, row(2).cancel.getVisibility());
        gate.complete(null);
        await(() -> status(0).equals("Done") && status(1).equals("Done") && status(2).equals("Done"));
        for (int i = 0; i < 3; i++) {
            // A song file exists only after the part file was renamed, and here each one holds all
            // SIZE bytes.
            assertEquals(SIZE, new File(activity.getFilesDir(), "song" + i + ".mp3").length());
        }
    }

    @Test
    public void cancellingAQueuedOrRunningDownloadStopsItAndLeavesNoFile() throws Exception {
        downloadThreeGatedSongs();
        await(() -> status(0).equals("50%"));
        // Cancels the queued song 2 first, then the running song 0. Each row then offers Download
        // again and has no percent entry.
        for (int i : new int[] {2, 0}) {
            ShadowToast.reset();
            row(i).cancel.performClick();
            assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, row(i).download.getVisibility());
            assertEquals(null, MainActivity.downloadProgress.get(SongRepository.getInstance().getSongs().get(i).getDownloadUrl()));
        }
        gate.complete(null);
        // Once the gate opens only song 1 completes; the cancelled songs leave neither a song file
        // nor a part file.
        await(() -> files().equals(List.of("song1.mp3")));
    }

    @Test
    public void theFavouritesGridDownloadsAndCancelsToo() throws Exception {
        // Song 0 is sent whole while song 1 is held, so the favourites grid shows Done next to
        // 50%.
        serveSongs("whole", "gated");
        start();
        row(0).favourite.performClick();
        row(1).favourite.performClick();
        open(R.id.btnFavourites);
        row(0).download.performClick();
        row(1).download.performClick();
        await(() -> status(0).equals("Done") && status(1).equals("50%"));
        row(1).cancel.performClick();
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        gate.complete(null);
        await(() -> files().equals(List.of("song0.mp3")));
    }

    @Test
    public void aSearchedGridShowsProgressOnTheRowOfTheSongThatDownloads() throws Exception {
        serveSongs("whole", "gated", "gated");
        start();
        row(1).favourite.performClick();
        row(2).favourite.performClick();
        SearchView search = activity.findViewById(R.id.searchViewToolbar);
        int[][] gridsAndSongs = {{R.id.btnAllSongs, 1}, {R.id.btnFavourites, 2}};
        for (int[] gridAndSong : gridsAndSongs) {
            Song song = SongRepository.getInstance().getSongs().get(gridAndSong[1]);
            open(gridAndSong[0]);
            // The search leaves the song alone as row 0, although it is song 1 or 2 of the
            // catalogue, so progress has to find its row by url.
            search.setQuery(song.getTitle(), false);
            row(0).download.performClick();
            await(() -> status(0).equals("50%"));
            // A direct progress report with a known percent must show on the filtered row.
            activity.onProgress(song.getDownloadUrl(), 70);
            assertEquals("70%", status(0));
        }
    }

    @Test
    public void aDownloadEndsWhileTheFavouritesScreenIsEmpty() throws Exception {
        // The download ends while the favourites grid has no rows and must still save its file.
        serveSongs("gated");
        start();
        row(0).download.performClick();
        open(R.id.btnFavourites);
        gate.complete(null);
        await(() -> files().equals(List.of("song0.mp3")));
    }

    @Test
    public void statusGoesFromQueuedAndInProgressToDoneOrIncomplete() throws Exception {
        // Song 0's response breaks halfway, leaving a part file and the status INCOMPLETE;
        // cancelDownload deletes that part file, so the status goes back to NOT_STARTED.
        serveSongs("broken", "gated", "gated", "gated");
        start();
        DownloadManager manager = MainActivity.downloadManager;
        List<Song> songs = SongRepository.getInstance().getSongs();
        assertEquals(Status.NOT_STARTED, manager.getDownloadStatus(songs.get(0).getDownloadUrl()));
        manager.addDownload(songs.get(0).getDownloadUrl());
        await(() -> manager.getDownloadStatus(songs.get(0).getDownloadUrl()) == Status.INCOMPLETE);
        manager.cancelDownload(songs.get(0).getDownloadUrl());
        assertEquals(Status.NOT_STARTED, manager.getDownloadStatus(songs.get(0).getDownloadUrl()));
        for (int i = 1; i < 4; i++) {
            manager.addDownload(songs.get(i).getDownloadUrl());
        }
        await(() -> manager.getDownloadStatus(songs.get(1).getDownloadUrl()) == Status.IN_PROGRESS
                && manager.getDownloadStatus(songs.get(2).getDownloadUrl()) == Status.IN_PROGRESS);
        // Songs 1 and 2 hold both pool threads, so song 3 is still waiting.
        assertEquals(Status.IN_QUEUE, manager.getDownloadStatus(songs.get(3).getDownloadUrl()));
        gate.complete(null);
        await(() -> manager.getDownloadStatus(songs.get(3).getDownloadUrl()) == Status.COMPLETED);
        // Sorted because a folder listing has no fixed order; song 0 left no file behind.
        assertEquals(List.of("song1.mp3", "song2.mp3", "song3.mp3"), files().stream().sorted().toList());
    }
}
