package com.dranenor.speedtestengine;

/**
 * Runs a series of speed tests.
 */

public interface TestRunner {
    /**
     * A run reports its events only through the TestEventListener instances registered here.
     */
    void addListener(TestEventListener listener);
    void start();
    void cancel();
}
