/*
 * Posted 500 ms after the latency stage is accepted. When it runs, it schedules
 * BeforeDownloadRunnable 500 ms later and DownloadRunnable 1500 ms later on the main handler.
 */
package com.dranenor.speedtest.softfacade;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.SpeedTestHandler;

class LatencyFinishedRunnable implements Runnable {

    final SpeedTestController controller;
    final SpeedTestHandler handler;

    LatencyFinishedRunnable(SpeedTestController controller, SpeedTestHandler speedTestHandler) {
        this.controller = controller;
        this.handler = speedTestHandler;
    }

    @Override
    public void run() {
        SpeedTestApplication.getMainHandler().postDelayed(new BeforeDownloadRunnable(this), 500L);
        // Both delays count from this run, so the download stage resumes about 2000 ms after
        // acceptsForType(Latency).
        SpeedTestApplication.getMainHandler().postDelayed(new DownloadRunnable(this), 1500L);
    }

}
