/*
 * Analytics tracker for InMobi events, created with a fixed label that names the InMobi SDK.
 */
package com.dranenor.speedtest.nativead.inmobi;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.speedtest.nativead.AnalyticsAdTracker;

public class InMobiTracker extends AnalyticsAdTracker {

    public InMobiTracker(GoogleAnalyticsTracker analytics) {
        super(analytics, "InMobi-4.5.1");
    }

}
