package com.dranenor.speedtest.app;

import android.app.Application;

/**
 * Every call here is static, so instances carry no state of their own.
 */
public class ComscoreTracker {

    public ComscoreTracker(Application app) {
        com.comscore.analytics.i.a(app);
        com.comscore.analytics.i.a("YOUR_COMSCORE_CUSTOMER_ID");
        com.comscore.analytics.i.c("YOUR_COMSCORE_PUBLISHER_SECRET");
        com.comscore.analytics.i.b("Speedtest for Android");
    }

    public void onResume() {
        com.comscore.analytics.i.a();
    }

    public void onPause() {
        com.comscore.analytics.i.b();
    }
}
