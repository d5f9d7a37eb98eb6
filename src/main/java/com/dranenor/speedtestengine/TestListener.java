package com.dranenor.speedtestengine;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.Reading;

/**
 * Interface used for receiving notification of changes to the test progress / results.
 */
public interface TestListener {
    /**
     * Called once the engine is prepared and a test can begin.  This should not be used as a per
     * type test event.
     */
    public void onPrepared();
    /**
     * step and progressPercent are plain ints with no range set by this interface.
     */
    public void onStepChanged(int step);
    /**
     * onTestsFinished, onTestsStarted, onError and onPreparing are separate broadcasts, each sent by
     * its own notify method.
     */
    public void onTestsFinished();
    public void onTestsStarted();
    public void onError(TestError error);
    public void onTestUpdate(TestType type, Reading reading);
    public void onTestComplete(TestType type, Reading reading);
    public void onTestFailed(TestType type, TestError error);
    public void onProgress(int progressPercent);
    public void onReset();
    public void onPreparing();
}
