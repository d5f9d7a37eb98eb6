/*
 * Reads the limit-ad-tracking setting through DeviceIdProvider in execute. In onResult it reports
 * the flag to OptOutTracker.onTrackingStateChanged, which sets trackingStatus and flushes the
 * queue.
 */
package com.weldelio.zdbbmobiletracker;

public class TrackingStateTask implements TaskCallback<DeviceIdProvider, Boolean> {

    final OptOutTracker tracker;

    public TrackingStateTask(OptOutTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Boolean execute(DeviceIdProvider param) {
        return queryAdTracking(param);
    }

    @Override
    public void onResult(Boolean result) {
        applyTrackingState(result);
    }

    public Boolean queryAdTracking(DeviceIdProvider provider) {
        return provider.isAdTrackingEnabled();
    }

    public void applyTrackingState(Boolean result) {
        // result must be non-null, because the tracker unboxes it.
        this.tracker.onTrackingStateChanged(result);
    }
}
