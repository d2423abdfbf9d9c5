/*
 * Shows short toasts and reports whether the device has a connected active network, both through
 * the Context given at construction.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Messages to the user and the network check.
 */
public class AppHelper {

    private final Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The result is false when no network is active at all, as well as when the active one is
        // not connected.
        return info != null && info.isConnected();
    }
}
