package com.winjit.rateus;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: each screen and event is written
 * to the log instead of being sent.
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";
    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void TrackScreenStarted(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    public void TrackEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "event: " + category + " | " + action + " | " + label + " | " + value);
    }
}
