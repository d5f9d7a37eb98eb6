package com.dranenor.speedtest.softfacade;

import android.util.Log;

import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtestengine.SpeedTestHandler;

class UploadRunnable implements Runnable {

    final SpeedTestController controller;
    final SpeedTestHandler handler;

    UploadRunnable(SpeedTestController controller, SpeedTestHandler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs 1000 ms after a finished Download stage. State and listener update before
        // resumeEngine is called on the handler passed to acceptsForType.
        controller.setState(TestState.Upload);
        Log.d("SpeedTestDebug", "onUpload");
        if (controller.getListener() != null) {
            controller.getListener().onUploadStarted();
        }
        handler.resumeEngine();
    }

}
