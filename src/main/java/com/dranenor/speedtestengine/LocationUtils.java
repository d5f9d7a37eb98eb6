/*
 * Chooses between two Android locations by their reported accuracy.
 */
package com.dranenor.speedtestengine;

import android.location.Location;

public class LocationUtils {

    /**
     * A null side yields the other, and two nulls give null. A location with accuracy beats one
     * without. When both have accuracy, the smaller radius wins, so old 20 m against new 15 m
     * picks new, and a tie keeps old.
     */
    public static Location pickBetterLocation(Location oldLocation, Location newLocation) {
        Location chosen;
        if (oldLocation == null) {
            chosen = newLocation;
        } else if (newLocation == null) {
            chosen = oldLocation;
        } else if (!oldLocation.hasAccuracy()) {
            chosen = oldLocation;
            if (newLocation.hasAccuracy()) {
                chosen = newLocation;
            }
        } else {
            chosen = oldLocation;
            if (newLocation.hasAccuracy() &&
                    newLocation.getAccuracy() < oldLocation.getAccuracy()) {
                chosen = newLocation;
            }
        }
        return chosen;
    }
}
