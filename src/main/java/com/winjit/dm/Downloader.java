package com.winjit.dm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches its url over HTTP(S) into a part file, reports the percent done and its
 * status events, and renames the part file to the song's file once it is whole. A failed download
 * keeps its part file; a cancelled one deletes it.
 */
public class Downloader implements Runnable {

    public enum DownloadStatus {
        STARTED, COMPLETED, FAILED, CANCELLED
    }

    public interface Listener {
        void onProgress(String url, int percent);

        void onStatusChanged(DownloadStatus status, String url, String fileName);
    }

    final String url;
    final File file;
    final File partFile;
    private final Listener listener;
    volatile boolean started;
    volatile boolean ended;
    volatile boolean cancelled;

    Downloader(String url, File file, Listener listener) {
        this.url = url;
        this.file = file;
        this.partFile = partFile(file);
        this.listener = listener;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        started = true;
        listener.onStatusChanged(DownloadStatus.STARTED, url, file.getName());
        DownloadStatus result;
        try {
            result = download();
        } catch (IOException e) {
            result = DownloadStatus.FAILED;
        }
        if (cancelled) {
            partFile.delete();
            result = DownloadStatus.CANCELLED;
        }
        ended = true;
        listener.onStatusChanged(result, url, file.getName());
    }

    private DownloadStatus download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        long total;
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
            total = connection.getContentLengthLong();
            int percent = -1;
            byte[] buffer = new byte[8192];
            int read;
            while (!cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    listener.onProgress(url, percent);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (cancelled) {
            return DownloadStatus.CANCELLED;
        }
        // A connection that closes early ends the stream without an error: the part file stays.
        if (done < total || !partFile.renameTo(file)) {
            throw new IOException("Could not save " + file);
        }
        return DownloadStatus.COMPLETED;
    }

    /** Where a download of the file is written until it is whole. */
    static File partFile(File file) {
        return new File(file.getPath() + ".part");
    }

    void cancel() {
        cancelled = true;
        partFile.delete();
    }
}
