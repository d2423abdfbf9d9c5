package unnamed;

import android.content.Context;

import com.winjit.dm.Downloader;

/**
 * Holds the callback through which MainActivity reports a download's status changes.
 */
public class DownloadHelper {

    public interface DownloadCallback {
        void onDownloadStatusChanged(Downloader.DownloadStatus downloaderStatus, String downloadUrl, String fileName);
    }

    public DownloadHelper(Context context) {
    }
}
