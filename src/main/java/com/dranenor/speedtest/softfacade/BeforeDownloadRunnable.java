package com.dranenor.speedtest.softfacade;

import android.util.Log;

import com.dranenor.speedtest.softfacade.fragments.TestState;

/**
 * Reaches the controller through the LatencyFinishedRunnable that posted it. The listener is told
 * onBeforeDownload at this step.
 */
class BeforeDownloadRunnable implements Runnable {

    final LatencyFinishedRunnable latencyFinished;

    BeforeDownloadRunnable(LatencyFinishedRunnable latencyFinished) {
        this.latencyFinished = latencyFinished;
    }

    @Override
    public void run() {
        latencyFinished.controller.setState(TestState.BeforeDownload);
        Log.d("SpeedTestDebug", "onBeforeDownload");
        if (latencyFinished.controller.getListener() != null) {
            latencyFinished.controller.getListener().onBeforeDownload();
        }
    }
}
