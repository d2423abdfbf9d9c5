package com.winjit.dm;

import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue of downloads into one folder of the app's own storage, off the main thread and two at a
 * time, so that later ones wait their turn. A song's file is named after the last segment of its
 * url.
 */
public class DownloadManager {

    public enum Status {
        NOT_STARTED, IN_QUEUE, IN_PROGRESS, INCOMPLETE, COMPLETED
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, Downloader> downloads = new ConcurrentHashMap<>();
    private final File folder;
    private final Downloader.Listener listener;

    public DownloadManager(File folder, Downloader.Listener listener) {
        this.folder = folder;
        this.listener = listener;
    }

    /** Queues the url unless it is queued or running already. */
    public void addDownload(String url) {
        Downloader current = downloads.get(url);
        if (current == null || current.ended) {
            Downloader downloader = new Downloader(url, fileFor(url), listener);
            downloads.put(url, downloader);
            executor.execute(downloader);
        }
    }

    public Status getDownloadStatus(String url) {
        Downloader downloader = downloads.get(url);
        if (downloader != null && !downloader.ended) {
            return downloader.started ? Status.IN_PROGRESS : Status.IN_QUEUE;
        }
        File file = fileFor(url);
        if (file.exists()) {
            return Status.COMPLETED;
        }
        return Downloader.partFile(file).exists() ? Status.INCOMPLETE : Status.NOT_STARTED;
    }

    /** Takes a queued download off the queue or stops a running one, and deletes its part file. */
    public void cancelDownload(String url) {
        Downloader downloader = downloads.remove(url);
        if (downloader != null) {
            downloader.cancel();
        }
        Downloader.partFile(fileFor(url)).delete();
    }

    private File fileFor(String url) {
        return new File(folder, Uri.parse(url).getLastPathSegment());
    }
}
