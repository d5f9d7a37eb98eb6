/*
 * Receives GPS fixes from the Android location service, forwards each one to the engine tagged as
 * a GPS fix, and then decides whether to stop listening. Updates are removed once the engine's
 * update-count limit is exceeded. When that limit is Integer.MAX_VALUE, they are removed on the
 * first non-null fix whose reported accuracy is under about 100 miles. The provider callbacks only
 * log, and only when the engine is in debug mode.
 */
package com.dranenor.speedtestengine;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class GpsLocationListener implements LocationListener {
    final SpeedTestEngine engine;
    protected int updateCount = 0;

    GpsLocationListener(SpeedTestEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onLocationChanged(Location location) {
        engine.updateLocation(location, LocationProvider.Gps);

        ++this.updateCount;

        // maxLocationUpdates is an update-count limit: with a value of 3, the fourth fix
        // removes the updates.
        if (this.updateCount > engine.maxLocationUpdates) {
            if (SpeedTestEngine.getInstance().isDebug()) {
                Log.v("MyLocationListener", "Removing GPS updates as threshold has been reached");
            }

            engine.locationService.removeUpdates(engine.locationListener);
        } else {
            // 100 miles in meters
            final double thresholdAccuracy = 160934.40000000002;

            // The accuracy check is the only stop rule when the limit is Integer.MAX_VALUE, since
            // an int count can never exceed that. A fix with an accuracy of 5000 m stops updates
            // at once.
            if (engine.maxLocationUpdates == Integer.MAX_VALUE &&
                    location != null && location.getAccuracy() < thresholdAccuracy) {

                if (SpeedTestEngine.getInstance().isDebug()) {
                    Log.v("MyLocationListener", "Removing GPS updates as accuracy within 100 miles");
                }

                engine.locationService.removeUpdates(engine.locationListener);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (SpeedTestEngine.getInstance().isDebug()) {
            Log.v("MyLocationListener", "onProviderDisabled: " + provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (SpeedTestEngine.getInstance().isDebug()) {
            Log.v("MyLocationListener", "onProviderEnabled: " + provider);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (SpeedTestEngine.getInstance().isDebug()) {
            Log.v("MyLocationListener", "onStatusChanged: " + provider);
        }
    }
}
