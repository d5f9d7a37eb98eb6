/*
 * Calls resumeEngine on the handler it was given. SpeedTestController.accepts posts it 2000 ms
 * after accepting a run, so the engine resumes only after that delay.
 */
package com.dranenor.speedtest.softfacade;

import com.dranenor.speedtestengine.SpeedTestHandler;

class EndTestRunnable implements Runnable {

    final SpeedTestController controller;
    final SpeedTestHandler handler;

    EndTestRunnable(SpeedTestController controller, SpeedTestHandler speedTestHandler) {
        this.controller = controller;
        this.handler = speedTestHandler;
    }

    @Override
    public void run() {
        handler.resumeEngine();
    }

}
