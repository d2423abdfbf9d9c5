/*
 * Shows the user's saved favourites in the same two-column grid layout used for all songs, with
 * the same download, cancel and progress handling. The list comes from a FavouriteStore built in
 * setupRecyclerView. When the store returns null or an empty list, a message is shown and the
 * recycler view, layout manager and adapter are never created. Other methods depend on that by
 * checking recyclerView or adapter for null. Search reads the favourites field and replaces the
 * adapter with a filtered FavouritesAdapter, so row positions in callbacks refer to the current
 * adapter's list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class FavouriteFragment extends Fragment implements SongActionListener,
        DownloadProgressListener,
        DownloadHelper.DownloadCallback, SearchView.OnQueryTextListener {
    public static final String TAG = "FavouriteFragment";
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FavouritesAdapter adapter;
    SongRepository songRepository;
    private Context context;
    /**
     * Unfiltered favourites from the store; searches read it and favourite taps remove entries
     * from it.
     */
    ArrayList<FavouriteSong> favourites = new ArrayList<>();
    MainActivity activity;
    FavouriteStore favouriteStore;
    SearchView toolbarSearch;
    Handler handler;
    AppHelper helper;

    public FavouriteFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        // Takes over MainActivity's song-action callbacks as soon as the fragment attaches;
        // onDownloadClicked registers it again.
        this.activity.setSongActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_all_songs, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
        handler = new Handler();
        // setupRecyclerView has already set context, which the runnable needs, and the keyboard is
        // hidden 500 ms after view creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }


    private void setupRecyclerView(View view) {
        // The toolbar search view belongs to the activity and is pointed at this fragment, so
        // query changes here filter favourites.
        toolbarSearch = activity.findViewById(R.id.searchViewToolbar);
        toolbarSearch.setVisibility(View.VISIBLE);
        toolbarSearch.setOnQueryTextListener(this);
        // context has to be set before AppHelper and FavouriteStore are built from it on the next
        // lines.
        context = getActivity();
        helper= new AppHelper(context);
        favouriteStore = new FavouriteStore(context, FavouriteSong.class);
        favourites = favouriteStore.getFavourites();
        // Null and empty results both only show the message and leave the list views unset.
        if(favourites!=null) {
            if (favourites.size() > 0) {

                songRepository = SongRepository.getInstance();
                recyclerView = view.findViewById(R.id.rv_songs);
                layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);

                recyclerView.setLayoutManager(layoutManager);
                adapter = new FavouritesAdapter(context, favourites, this, MainActivity.downloadManager);
                recyclerView.setAdapter(adapter);

            }
            else {
                helper.showMessage("Favorite list is empty.");
            }
        }
        else{
            helper.showMessage("Favorite list is empty.");
        }
    }

    /**
     * Keeps favourites whose title contains songsName, ignoring case, and that the store still
     * reports as favourite by download URL. The adapter is swapped only when the list was set up.
     */
    public void filterFavouritesByTitle(String songsName) {
        ArrayList<FavouriteSong> filteredSongs = new ArrayList<>();

        for (int i = 0; i <= favourites.size() - 1; i++) {
            if (favourites.get(i).getTitle().toLowerCase().contains(songsName.toLowerCase())) {
                if(favouriteStore.isFavourite(favourites.get(i).getDownloadUrl()))

                    filteredSongs.add(favourites.get(i));
            }
        }
        if(recyclerView!=null) {
            adapter = new FavouritesAdapter(context, filteredSongs, this, MainActivity.downloadManager);
            recyclerView.setAdapter(adapter);
        }
    }
    @Override
    public void onSongRemoved(int i, String Url) {

    }

    @Override
    public void onFavouriteClicked(int i, String Url) {
        AnalyticsHelper.getInstance(getActivity()).TrackEvent("Favourite", Url, Url, null);
        // The adapter took the row off its own list, which a search may have filtered; favourites,
        // which the next search reads, drops the song too.
        favourites.removeIf(song -> song.getDownloadUrl().equals(Url));
        // A full refresh is used because removing a row shifts the positions of every row after
        // it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadClicked(int i, final String Url) {
        // Registers this fragment again, so MainActivity's later callbacks come here even if
        // another fragment has registered since attach.
        activity.setSongActionListener(this);
        String action = "Songs Screen";
        // i indexes the current adapter's list, which may be search results rather than all
        // favourites.
        String item = adapter.songs.get(i).getTitle();
        AnalyticsHelper.getInstance(getActivity()).TrackEvent(action, "Item Download Button Clicked" + Url, "Item Download Button Clicked - " + item, null);
        activity.startDownload(i, Url);
        // Redrawn now and again after one second, so the row catches the status that startDownload
        // sets.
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
        // Progress is removed and the status read before cancelDownload, so the test below
        // reflects the state before cancelling.
        Integer progress = MainActivity.downloadProgress.remove(Url);
        AnalyticsHelper.getInstance(activity).TrackEvent("Songs Screen", "Songs List Cancel Clicked", "Songs List Cancel Clicked - " + item, null);
        DownloadManager.Status status = MainActivity.downloadManager.getDownloadStatus(Url);
        MainActivity.downloadManager.cancelDownload(Url);
        // The centred toast shows only for a download that was queued, running or incomplete and
        // had reported progress.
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
        // Serialises only callbacks that pass the same String instance for the URL.
        synchronized (downloadUrl) {
            try {
                // Progress is stored by URL first. Positions from the first through the last visible one then index into the
                // adapter's list, which a search may have filtered, skipping -1 and stopping at the first URL match.
                MainActivity.downloadProgress.put(downloadUrl, iProgress);
                int iIndex = layoutManager.findFirstVisibleItemPosition();
                while (iIndex <= layoutManager.findLastVisibleItemPosition()) {
                    if (iIndex != -1) {
                        String songUrl = adapter.songs.get(iIndex).getDownloadUrl();
                        if (downloadUrl.equalsIgnoreCase(songUrl)) {
                            // The child offset is the match position minus the first visible
                            // position, because getChildAt counts attached children from the top
                            // of the screen.
                            View _childView = recyclerView.getChildAt(iIndex - layoutManager.findFirstVisibleItemPosition());
                            if (_childView != null) {
                                final FavouritesAdapter.FavouriteViewHolder songViewHolder = (FavouritesAdapter.FavouriteViewHolder) recyclerView.getChildViewHolder(_childView);
                                // Rebinding the visible holder shows new progress at once; without
                                // an attached child, a change notification is posted instead.
                                adapter.bindViewHolder(songViewHolder, iIndex);
                            } else {
                                final int iNotifyIndex = iIndex;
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
                // When the list was never set up, layoutManager is null; that exception and any
                // index error land here and are printed, and the update is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadStatusChanged(Downloader.DownloadStatus downloaderStatus, final String downloadUrl, String fileName) {
        // the list is only set up when there are favourites
        if (recyclerView == null) {
            return;
        }
        try {
            synchronized (downloadUrl) {
                int iIndex = layoutManager.findFirstVisibleItemPosition();
                while (iIndex <= layoutManager.findLastVisibleItemPosition()) {
                    if (iIndex != -1) {
                        String songUrl = adapter.songs.get(iIndex).getDownloadUrl();
                        if (downloadUrl.equalsIgnoreCase(songUrl)) {
                            Log.d(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + iIndex + "; Url=" + downloadUrl + ";");
                            // Only the first visible row with the URL is notified; rows off screen
                            // show the new status when they are bound again.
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
            // Any error during the scan posts a full refresh of the current adapter.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        searchAllFields(s);
        // Returning false leaves the SearchView's default handling in place after filtering.
        return false;
    }

    private void searchAllFields(String searchKeyword) {
            // the list is only set up when there are favourites
            if (recyclerView == null) {
                return;
            }
            // Searches all remaining favourites, not the previous result; the else-if chain adds
            // each song at most once, and an empty keyword keeps every song.
            ArrayList<FavouriteSong> filteredSongs = new ArrayList<>();
            for (int i = 0; i <= favourites.size() - 1; i++) {
                if (favourites.get(i).getArtist().toLowerCase().contains(searchKeyword.toLowerCase())) {
                    filteredSongs.add(favourites.get(i));
                } else if (favourites.get(i).getAlbum().toLowerCase().contains(searchKeyword.toLowerCase())) {
                    filteredSongs.add(favourites.get(i));
                } else if (favourites.get(i).getDescription().toLowerCase().contains(searchKeyword.toLowerCase())) {
                    filteredSongs.add(favourites.get(i));
                } else if (favourites.get(i).getSubtitle().toLowerCase().contains(searchKeyword.toLowerCase())) {
                    filteredSongs.add(favourites.get(i));
                } else if (favourites.get(i).getTitle().toLowerCase().contains(searchKeyword.toLowerCase())) {
                    filteredSongs.add(favourites.get(i));
                }
            }
            // A fresh adapter replaces the old one, so later position-based callbacks refer to
            // filteredSongs.
            adapter = new FavouritesAdapter(context, filteredSongs, this, MainActivity.downloadManager);
            recyclerView.setAdapter(adapter);

    }

    @Override
    public void refreshList() {
        // Notifies the current adapter, which may hold a filtered list, once there is one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView; filtering already ran as the text
        // changed.
        return false;
    }

}
