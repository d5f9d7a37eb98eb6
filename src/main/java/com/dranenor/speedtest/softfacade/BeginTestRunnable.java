package com.dranenor.speedtest.softfacade;

import android.util.Log;

import com.dranenor.speedtest.softfacade.fragments.TestState;

class BeginTestRunnable implements Runnable {

    final SpeedTestController controller;

    BeginTestRunnable(SpeedTestController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Sets the state unconditionally, overwriting anything set during the 1000 ms delay after
        // onPrepared.
        controller.setState(TestState.BeginTestButton);
        Log.d("SpeedTestDebug", "onBeginTestButton");
        if (controller.getListener() != null) {
            controller.getListener().onTestReset();
        }
    }

}
