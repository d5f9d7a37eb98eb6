/*
 * Reports ad events to analytics under a source name, each as one event in the Android_Speedtest
 * category.
 */
package com.dranenor.speedtest.nativead;

import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends ad events to the analytics tracker.
 */
public class AnalyticsAdTracker implements AdTracker {

    private static final String TAG = AnalyticsAdTracker.class.getSimpleName();

    // Custom labels
    private static final Map<AdEvent, String> EVENT_LABELS = Collections.synchronizedMap(new HashMap<AdEvent, String>());

    // Event name formats that differ from the default
    static {
        EVENT_LABELS.put(AdEvent.AdClicked, "%s:Clicked");
        EVENT_LABELS.put(AdEvent.AdViewed, "%s:Viewed");
    }

    private final GoogleAnalyticsTracker analytics;
    private final String source;
    /**
     * The tracker named Global sends only events whose isTracked is true; other sources send every
     * event.
     */
    private final boolean global;

    public AnalyticsAdTracker(GoogleAnalyticsTracker analytics, String source) {
        this.source = source;
        this.analytics = analytics;
        global = "Global".equals(source);
    }

    @Override
    public void track(AdEvent event) {
        trackWithLabel(event, null);
    }

    @Override
    public void trackWithLabel(AdEvent event, String label) {
        if (!global || event.isTracked()) {

            String pattern = EVENT_LABELS.get(event);
            if (pattern == null) {
                // With source Casc, AdFetchOk uses this default pattern and gives
                // NativeAd:Casc:AdFetchOk, while AdClicked uses its custom pattern and gives
                // NativeAd:Casc:Clicked.
                pattern = "%s:" + event.name();
            }

            if (TextUtils.isEmpty(label)) {
                // Empty labels are sent as null, so analytics gets no label.
                label = null;
            }

            // The US locale keeps the formatting independent of the device locale.
            pattern = "NativeAd:" + String.format(Locale.US, pattern, source);
            analytics.trackEvent("Android_Speedtest", pattern, label, -1);
        }
    }

    public static AdTracker createGlobalTracker(GoogleAnalyticsTracker analytics) {
        return new AnalyticsAdTracker(analytics, "Global");
    }

}
