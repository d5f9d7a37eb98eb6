/*
 * Runnable that resets a result display when run. The application posts it 2000 ms after startup.
 */
package com.dranenor.speedtest;

import com.dranenor.speedtest.ui.ResultDisplay;

class ScreenStarter implements Runnable {
    
    final SpeedTestApplication application;
    final ResultDisplay screen;
    
    ScreenStarter(SpeedTestApplication application, ResultDisplay screen) {
        this.application = application;
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.reset();
    }
    
}
