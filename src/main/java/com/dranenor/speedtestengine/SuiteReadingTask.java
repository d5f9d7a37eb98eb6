package com.dranenor.speedtestengine;

import com.dranenor.speedtest.suite.Reading;

/**
 * Runnable posted through the runner's scheduler to deliver a progress
 * or completion reading to the suite runner.
 */
class SuiteReadingTask extends SuiteTask {

    private final Reading reading;
    private final boolean progress;

    /**
     * A progress reading updates the listener without changing the stage state.
     */
    public static SuiteReadingTask progressTask(SuiteRunnerV3 suite, Reading reading) {
        return new SuiteReadingTask(suite, reading, true);
    }

    /**
     * A completion reading ends the current stage and returns the runner to Ready.
     */
    public static SuiteReadingTask completeTask(SuiteRunnerV3 suite, Reading reading) {
        return new SuiteReadingTask(suite, reading, false);
    }

    public SuiteReadingTask(SuiteRunnerV3 suite, Reading reading, boolean progress) {
        super(suite);
        this.reading = reading;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (progress) {
            suite.notifyProgress(reading);
        } else {
            suite.notifyComplete(reading);
        }
    }
}
