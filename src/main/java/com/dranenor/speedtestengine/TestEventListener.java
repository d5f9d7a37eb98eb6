package com.dranenor.speedtestengine;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.Reading;

/**
 * Listener interface for capturing individual test changes during a set of
 * tests.
 */

public interface TestEventListener {
    /**
     * onFinished is the run-level event, made once no test is left; each per-test callback names
     * the TestType it belongs to.
     */
    void onFinished();
    void onTestStart(TestType type);
    void onTestUpdate(TestType type, Reading reading);
    void onTestFailed(TestType type, TestError error);
    void onTestComplete(TestType type, Reading reading);
}
