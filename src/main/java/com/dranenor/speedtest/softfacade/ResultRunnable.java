package com.dranenor.speedtest.softfacade;

import android.util.Log;

import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtestengine.SpeedTestHandler;

class ResultRunnable implements Runnable {

    final SpeedTestController controller;
    final SpeedTestHandler handler;

    ResultRunnable(SpeedTestController controller, SpeedTestHandler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs 1000 ms after a finished Upload stage. The Result state and onResult come before
        // resumeEngine is called.
        controller.setState(TestState.Result);
        Log.d("SpeedTestDebug", "onResult");
        if (controller.getListener() != null) {
            controller.getListener().onResultReady();
        }
        handler.resumeEngine();
    }

}
