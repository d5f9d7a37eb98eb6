/*
 * Sets up the comScore analytics library once, at construction, with the app context, customer and
 * publisher values and app name; onResume and onPause forward to the library's foreground enter
 * and exit calls.
 */
package com.dranenor.speedtest.app;

import android.app.Application;

public class ComscoreTracker {

    public ComscoreTracker(Application app) {
        com.comscore.analytics.comScore.setAppContext(app);
        com.comscore.analytics.comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_ID");
        com.comscore.analytics.comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
        com.comscore.analytics.comScore.setAppName("Speedtest for Android");
    }

    public void onResume() {
        com.comscore.analytics.comScore.onEnterForeground();
    }

    public void onPause() {
        com.comscore.analytics.comScore.onExitForeground();
    }
}
