/*
 * Sets the application-wide speed unit to kBps through SpeedTestApplication.instance when run.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.BandwidthUnit;

class SetKBpsUnitRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    SetKBpsUnitRunnable(ServerSelectionFragment serverSelectionFragment) {
        super();
        fragment = serverSelectionFragment;
    }

    public void run() {
        SpeedTestApplication.instance.setSpeedUnit(BandwidthUnit.kBps);
    }
}
