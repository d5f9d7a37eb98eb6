package com.dranenor.speedtest.softfacade;

import android.util.Log;

import com.dranenor.speedtest.softfacade.fragments.TestState;

class DownloadRunnable implements Runnable {

    final LatencyFinishedRunnable latencyFinished;

    DownloadRunnable(LatencyFinishedRunnable latencyFinished) {
        this.latencyFinished = latencyFinished;
    }

    @Override
    public void run() {
        latencyFinished.controller.setState(TestState.Download);
        Log.d("SpeedTestDebug", "onDownload");
        if (latencyFinished.controller.getListener() != null) {
            latencyFinished.controller.getListener().onDownloadStarted();
        }
        // resumeEngine runs only after the Download state is set and the listener is called, so
        // observers see the new state first.
        latencyFinished.handler.resumeEngine();
    }
}
