/*
 * Fetches the LocationManager from the first Context passed in and keeps it for later calls.
 * removeUpdates uses only that cached manager, so it does nothing until one of the other two
 * methods has run. Both queries walk the enabled providers and skip any that throw
 * SecurityException.
 */
package com.dranenor.zwanooutils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The device's location providers: the freshest last known fix, and updates from every enabled
 * provider.
 */
public class DeviceLocationService {
    private LocationManager manager;

    public DeviceLocationService() {
    }

    public Location getLastKnownLocation(Context context) {
        Location best = null;
        LocationManager lm = managerOf(context);
        for (String provider : lm.getProviders(true)) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime, so a newer fix from one provider
                // replaces an older one from another. Returns null when no provider has a fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }

    /**
     * @return true when at least one enabled provider accepted the listener
     */
    public boolean requestLocationUpdates(Context context, LocationListener listener, int minTimeMs, int minDistanceM) {
        boolean registered = false;
        LocationManager lm = managerOf(context);
        for (String provider : lm.getProviders(true)) {
            try {
                // Each enabled provider registers the listener separately, so one listener may
                // receive fixes from several providers.
                lm.requestLocationUpdates(provider, minTimeMs, minDistanceM, listener);
                registered = true;
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return registered;
    }

    public void removeUpdates(LocationListener listener) {
        if (manager != null && listener != null) {
            manager.removeUpdates(listener);
        }
    }

    private LocationManager managerOf(Context context) {
        if (manager == null) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return manager;
    }
}
