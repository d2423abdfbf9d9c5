package com.ultra.sunderkand.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ultra.sunderkand.R;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.Downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AboutUsFragment;
import unnamed.AllSongsFragment;
import unnamed.DownloadHelper;
import unnamed.DownloadProgressListener;
import unnamed.FavouriteFragment;
import unnamed.SongActionListener;
import unnamed.SongRepository;

/**
 * The launcher: toolbar search, buttons for All Songs, Favourites and About Us, and the fragment
 * container. Hands downloads to downloadManager and passes their progress and status, on the main
 * thread, to the fragment that registered last.
 */
public class MainActivity extends AppCompatActivity implements Downloader.Listener {

    public static DownloadManager downloadManager;
    /** Percent done of each download, by url. */
    public static Map<String, Integer> downloadProgress = new ConcurrentHashMap<>();
    private SongActionListener songActionListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SongRepository.init(this);
        downloadManager = new DownloadManager(getFilesDir(), this);
        findViewById(R.id.btnAllSongs).setOnClickListener(v -> show(new AllSongsFragment()));
        findViewById(R.id.btnFavourites).setOnClickListener(v -> show(new FavouriteFragment()));
        findViewById(R.id.btnAboutUs).setOnClickListener(v -> show(new AboutUsFragment()));
        if (savedInstanceState == null) {
            show(new AllSongsFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void setSongActionListener(SongActionListener songActionListener) {
        this.songActionListener = songActionListener;
    }

    /** Queues the song's file; its row shows 0 percent until the first progress arrives. */
    public void startDownload(int position, String url) {
        downloadProgress.put(url, 0);
        downloadManager.addDownload(url);
    }

    @Override
    public void onProgress(final String url, final int percent) {
        handler.post(() -> ((DownloadProgressListener) songActionListener).onItemDownloadProgressChanged(url, percent));
    }

    @Override
    public void onStatusChanged(final Downloader.DownloadStatus status, final String url, final String fileName) {
        handler.post(() -> {
            ((DownloadHelper.DownloadCallback) songActionListener).onDownloadStatusChanged(status, url, fileName);
            if (status != Downloader.DownloadStatus.STARTED) {
                songActionListener.refreshList();
            }
        });
    }
}
