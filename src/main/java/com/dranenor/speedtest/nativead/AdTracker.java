package com.dranenor.speedtest.nativead;

/**
 * Tracks ad specific event counters and labels. Implementations choose the names
 * for the counters and labels.
 */
public interface AdTracker {

    void track(AdEvent event);

    /**
     * AnalyticsAdTracker implements track as this call with a null label.
     */
    void trackWithLabel(AdEvent event, String label);

}
