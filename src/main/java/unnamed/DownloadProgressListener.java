package unnamed;

/**
 * Receives a download's progress, in percent, on the main thread.
 */
public interface DownloadProgressListener {
    void onItemDownloadProgressChanged(String downloadUrl, int iProgress);
}
