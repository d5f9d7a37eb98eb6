/*
 * Handler bound to the thread that creates it, holding a reference to the application.
 */
package com.dranenor.speedtest;

import android.os.Handler;

class MainHandler extends Handler {

    final SpeedTestApplication application;
    
    MainHandler(SpeedTestApplication application) {
        this.application = application;
    }
    
}
