/*
 * Callback for a location change, given the old and new location, or for a timeout.
 */
package com.dranenor.speedtestengine;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdated(Location oldLocation, Location newLocation);
    void onTimeout();
}
