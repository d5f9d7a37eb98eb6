/*
 * Runnable that ReadingThrottle posts with postDelayed; each run calls tick().
 */
package com.dranenor.speedtestengine;

class ThrottleTask implements Runnable {
    final ReadingThrottle throttle;
    ThrottleTask(ReadingThrottle throttle) {
        this.throttle = throttle;
    }

    @Override
    public void run() {
        throttle.tick();
    }
}
