/*
 * Forwards each ad event to every tracker it was given, in the order given.
 */
package com.dranenor.speedtest.nativead;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dispatches ad events to multiple trackers.
 */
public class CompositeAdTracker implements AdTracker {

    private final List<AdTracker> trackers;

    public CompositeAdTracker(AdTracker... trackers) {
        AdTracker[] temp = new AdTracker[trackers.length];
        // Copies the varargs array so that a caller's later changes to it don't reach this list;
        // the list has a fixed size.
        System.arraycopy(trackers, 0, temp, 0, trackers.length);
        this.trackers = Collections.synchronizedList(Arrays.asList(temp));
    }

    @Override
    public void track(AdEvent event) {
        if (trackers != null) {
            for (AdTracker tracker : trackers) {
                // A tracker that throws stops delivery to the trackers after it.
                tracker.track(event);
            }
        }
    }

    @Override
    public void trackWithLabel(AdEvent event, String label) {
        if (trackers != null) {
            for (AdTracker tracker : trackers) {
                tracker.trackWithLabel(event, label);
            }
        }
    }
}
