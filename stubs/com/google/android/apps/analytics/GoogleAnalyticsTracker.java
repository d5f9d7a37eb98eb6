// Stand-in for the Google Analytics for Mobile v1 SDK: sends nothing anywhere; each tracked event
// and page view is written as one INFO line to android.util.Log (tag "GoogleAnalyticsTracker").
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static GoogleAnalyticsTracker instance;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * Nothing is scheduled here; the real tracker dispatches stored hits every dispatchSeconds.
     */
    public void startNewSession(String accountId, int dispatchSeconds, Context context) {
        Log.i(TAG, "startNewSession account=" + accountId + " dispatchSeconds=" + dispatchSeconds);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "trackEvent category=" + category + " action=" + action + " label=" + label
                + " value=" + value);
    }

    public void trackPageView(String page) {
        Log.i(TAG, "trackPageView page=" + page);
    }
}
