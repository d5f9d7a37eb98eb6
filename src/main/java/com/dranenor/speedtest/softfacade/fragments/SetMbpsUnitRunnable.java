/*
 * Sets the application-wide speed unit to Mbps through SpeedTestApplication.instance when run.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.BandwidthUnit;

class SetMbpsUnitRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    SetMbpsUnitRunnable(ServerSelectionFragment serverSelectionFragment) {
        super();
        fragment = serverSelectionFragment;
    }

    public void run() {
        SpeedTestApplication.instance.setSpeedUnit(BandwidthUnit.Mbps);
    }
}
