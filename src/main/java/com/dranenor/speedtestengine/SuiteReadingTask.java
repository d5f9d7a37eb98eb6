/*
 * The two factories fix the flag that picks the runner method. The reading is routed when run()
 * fires on the scheduler.
 */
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
     * Sets the flag to true; completeTask passes false.
     */
    public static SuiteReadingTask progressTask(SuiteRunnerV3 runner, Reading reading) {
        return new SuiteReadingTask(runner, reading, true);
    }

    public static SuiteReadingTask completeTask(SuiteRunnerV3 runner, Reading reading) {
        return new SuiteReadingTask(runner, reading, false);
    }

    public SuiteReadingTask(SuiteRunnerV3 runner, Reading reading, boolean progress) {
        super(runner);
        this.reading = reading;
        this.progress = progress;
    }

    @Override
    public void run() {
        // A true flag goes to notifyProgress() and a false one to notifyComplete(). The runner
        // ignores both once it is done or a cancel is pending.
        if (progress) {
            runner.notifyProgress(reading);
        } else {
            runner.notifyComplete(reading);
        }
    }
}
