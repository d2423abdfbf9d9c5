/*
 * Lists every song from the SongRepository singleton in a two-column grid and keeps each row in
 * step with downloads run by MainActivity. Attaching registers the fragment as MainActivity's
 * song-action listener. Setup wires the activity's toolbar SearchView to this fragment, so each
 * query change builds a new filtered adapter. Download, cancel and favourite taps report to
 * analytics and to MainActivity, and progress and status callbacks find the matching visible row
 * and redraw it. Progress is shared with other screens through the static
 * MainActivity.downloadProgress map, keyed by download URL, and downloads go through the static
 * MainActivity.downloadManager.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ultra.sunderkand.R;
import com.ultra.sunderkand.activities.MainActivity;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.Downloader;
import com.winjit.rateus.AnalyticsHelper;

import java.util.ArrayList;

public class AllSongsFragment extends Fragment implements SongActionListener, DownloadProgressListener,
        DownloadHelper.DownloadCallback, SearchView.OnQueryTextListener {

    public static final String TAG = "AllSongsFragment";
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    SongRepository songRepository;
    private SongsAdapter adapter;
    private Context context;
    DownloadHelper downloadHelper;
    /**
     * Full song list from the repository; every search filters this list, not the previous result.
     */
    ArrayList<Song> songs = new ArrayList<>();
    MainActivity activity;
    SearchView toolbarSearch;
    Handler handler;
    /**
     * Row positions in the click and download callbacks index into the songs list of this adapter,
     * which is replaced on every search.
     */
    String lastQuery;

    private MenuItem searchMenuItem;
    private SearchView menuSearchView;
    View rootView ;

    public AllSongsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        // Callbacks from MainActivity reach this fragment from attach onward; onDownloadClicked
        // registers it again later.
        this.activity.setSongActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_songs, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadHelper = new DownloadHelper(getActivity());
        songRepository = SongRepository.getInstance();
        // songs keeps the repository's list as returned, and the adapter built in
        // setupRecyclerView is given the same list.
        songs = songRepository.getSongs();
        setupRecyclerView(view);
         handler= new Handler();
        // context is set inside setupRecyclerView just above, so the delayed runnable can use it;
        // the keyboard is hidden 500 ms after the view is created.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * Returns the songs whose category equals cat, ignoring case, in repository order, and rereads
     * the repository list on each step instead of using songs.
     */
    private ArrayList<Song> filterByCategory(String cat) {

        ArrayList<Song> filteredSongs = new ArrayList<>();
        int i = 0;
        while (i < songRepository.getSongs().size()) {
            if (songRepository.getSongs().get(i).getCategory().equalsIgnoreCase(cat)) {
                filteredSongs.add(songRepository.getSongs().get(i));
            }
            i++;
        }

        return filteredSongs;
    }

    private void setupRecyclerView(View view) {
        // Must run before the adapter is built, because SongsAdapter and the delayed keyboard
        // runnable both use context.
        context = getActivity();

        // The search box belongs to the activity's toolbar, not this layout; it is made visible
        // and each keystroke is routed to onQueryTextChange.
        toolbarSearch= activity.findViewById(R.id.searchViewToolbar);
        toolbarSearch.setVisibility(View.VISIBLE);
        toolbarSearch.setOnQueryTextListener(this);


        recyclerView = view.findViewById(R.id.rv_songs);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongsAdapter(context, songs, this, MainActivity.downloadManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps songs whose title contains songTitle, ignoring case; an empty string matches every
     * song. A new adapter replaces the old one instead of updating it.
     */
    public void filterByTitle(String songTitle){
        ArrayList<Song> filteredSongs = new ArrayList<>();
        for (int i = 0; i <= songs.size() - 1; i++) {
            if (songs.get(i).getTitle().toLowerCase().contains(songTitle.toLowerCase())) {
                filteredSongs.add(songs.get(i));
            }
        }
        adapter = new SongsAdapter(context, filteredSongs, this, MainActivity.downloadManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSongRemoved(int i, final String Url) {}

    @Override
    public void onFavouriteClicked(int i, String Url) {
        AnalyticsHelper.getInstance(getActivity()).TrackEvent("Favourite", Url, Url, null);
        // Redraws every row, because the favourite state changed for the song at position i.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadClicked(int i, final String Url) {

        // Registers this fragment again, so MainActivity's later callbacks come here even if
        // another fragment has registered since attach.
        activity.setSongActionListener(this);

        String action = "Songs Screen";
        String item = adapter.songs.get(i).getTitle();
        AnalyticsHelper.getInstance(getActivity()).TrackEvent(action, "Item Download Button Clicked" + Url, "Item Download Button Clicked - " + item, null);
        activity.startDownload(i, Url);
        // The row is redrawn now and again a second later, so a status change made by
        // startDownload after this point still shows up.
        adapter.notifyItemChanged(i);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(i);
            }
        }, 1000);

    }

    @Override
    public void onCancelClicked(final int i, final String Url) {
        String item = adapter.songs.get(i).getTitle();
        // Progress is removed before the status is read, and the status is read before
        // cancelDownload, so the check below sees the state the download had before cancelling.
        Integer progress = MainActivity.downloadProgress.remove(Url);
        AnalyticsHelper.getInstance(activity).TrackEvent("Songs Screen", "Songs List Cancel Clicked", "Songs List Cancel Clicked - " + item, null);
        DownloadManager.Status status = MainActivity.downloadManager.getDownloadStatus(Url);
        MainActivity.downloadManager.cancelDownload(Url);
        // The toast appears only when the download was queued, running or incomplete and had
        // reported progress, so cancelling a download that never started stays silent.
        if ((status == DownloadManager.Status.IN_PROGRESS || status == DownloadManager.Status.IN_QUEUE || status == DownloadManager.Status.INCOMPLETE) && progress != null) {
            Toast toast = Toast.makeText(activity, "Download cancelled", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        adapter.notifyItemChanged(i);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(i);
            }
        }, 1000);
    }

    @Override
    public void onItemDownloadProgressChanged(String downloadUrl, int iProgress) {
        Log.d(TAG, "onItemDownloadProgressChanged url=" + downloadUrl + "; iProgress=" + iProgress);
        // Locks on the URL string object, so only callbacks that pass the same String instance are
        // serialised.
        synchronized (downloadUrl) {
            try {
                MainActivity.downloadProgress.put(downloadUrl, iProgress);
                // Only positions from the first through the last visible one inclusive are scanned, and -1 is skipped.
                // The loop stops at the first row whose URL matches, ignoring case.
                int iIndex = layoutManager.findFirstVisibleItemPosition();
                while (iIndex <= layoutManager.findLastVisibleItemPosition()) {
                    if (iIndex != -1) {
                        String songUrl = adapter.songs.get(iIndex).getDownloadUrl();
                        if (downloadUrl.equalsIgnoreCase(songUrl)) {

                            // getChildAt counts from the first visible row: with the first visible
                            // position at 4 and a match at 6, child 2 is taken.
                            View _childView = recyclerView.getChildAt(iIndex - layoutManager.findFirstVisibleItemPosition());
                            if (_childView != null) {

                                final SongsAdapter.SongViewHolder songViewHolder = (SongsAdapter.SongViewHolder) recyclerView.getChildViewHolder(_childView);
                                // Binding the visible holder directly repaints its progress at
                                // once, without waiting for a layout pass.
                                adapter.bindViewHolder(songViewHolder, iIndex);
                            } else {

                                final int iNotifyIndex = iIndex;
                                // With no attached child for that position, a change notification
                                // is posted to the view's queue instead.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(iNotifyIndex);
                                    }
                                });
                            }

                            break;
                        }
                    }

                    iIndex++;
                }
            } catch (Exception e) {
                // Any failure, such as a position beyond a freshly filtered list, is printed and
                // this progress update is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String queryString) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public void onDownloadStatusChanged(Downloader.DownloadStatus downloaderStatus, final String downloadUrl, String fileName) {
        try {
            synchronized (downloadUrl) {

                int iIndex = layoutManager.findFirstVisibleItemPosition();
                while (iIndex <= layoutManager.findLastVisibleItemPosition()) {

                    if (iIndex != -1) {
                        String songUrl = adapter.songs.get(iIndex).getDownloadUrl();
                        if (downloadUrl.equalsIgnoreCase(songUrl)) {

                            Log.d(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + iIndex + "; Url=" + downloadUrl + ";");
                            // Only the first visible row with the URL is notified; rows off screen
                            // pick up the new status when they are bound again.
                            adapter.notifyItemChanged(iIndex);

                            Log.d(TAG, "onDownloadStatusChanged notifyItemChanged finish i=" + iIndex + "; Url=" + downloadUrl + ";");

                            break;
                        }
                    }

                    iIndex++;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onDownloadStatusChanged Exception e=" + e.getMessage());
            // After any error during the scan, a full refresh of the current adapter is posted so
            // no row keeps a stale status.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the default menu handling runs; setHasOptionsMenu is set in onCreateView, but no
        // items are added here.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Tests artist, album, description, subtitle, then title, ignoring case; the else-if chain
     * adds a song once even when several fields match. With keyword "ram", a song whose artist and
     * title both contain it appears once.
     */
    public void searchAllFields(String searchKeyword) {
        ArrayList<Song> filteredSongs = new ArrayList<>();
        for (int i = 0; i <= songs.size() - 1; i++) {
            if (songs.get(i).getArtist().toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredSongs.add(songs.get(i));
            } else if (songs.get(i).getAlbum().toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredSongs.add(songs.get(i));
            } else if (songs.get(i).getDescription().toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredSongs.add(songs.get(i));
            } else if (songs.get(i).getSubtitle().toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredSongs.add(songs.get(i));
            } else if (songs.get(i).getTitle().toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredSongs.add(songs.get(i));
            }
        }
        adapter = new SongsAdapter(context, filteredSongs, this, MainActivity.downloadManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextChange(String queryString) {
        searchAllFields(queryString);
        // Returning false lets the SearchView run its own handling after the list is filtered.
        return false;
    }

    @Override
    public void refreshList() {
        // Redraws whichever adapter is current, including one that only holds search results.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {

            // Clears drawable callbacks and detaches every child before the view is dropped;
            // failures are printed so teardown continues.
            releaseViews(rootView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Recurses depth-first, clearing each background's callback and emptying each group after its
     * children are processed.
     */
    private void releaseViews(View v) {

        try {
            if (v.getBackground() != null) {
                v.getBackground().setCallback(null);
            }
            if (v instanceof ViewGroup) {
                // The count is read on each pass and children are not removed until the loop ends,
                // so every child is visited.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    releaseViews(((ViewGroup) v).getChildAt(i));
                }

                ((ViewGroup) v).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
