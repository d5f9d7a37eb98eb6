/*
 * When run, starts location updates on the engine that SpeedTestEngine.getInstance returns at that
 * moment.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtestengine.SpeedTestEngine;

/**
 * Posted from TestFragment.onResume. It starts the engine's location updates on the main thread.
 */
class StartLocationUpdatesRunnable implements Runnable {

    final TestFragment owner;

    StartLocationUpdatesRunnable(final TestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SpeedTestEngine.getInstance().startLocationUpdates();
    }

}
