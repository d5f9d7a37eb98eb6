/*
 * Runnable posted by SuiteProgressListener that hands a suite error to the runner's onSuiteError()
 * on the scheduler.
 */
package com.dranenor.speedtestengine;

import com.dranenor.speedtest.suite.SuiteError;

class SuiteErrorTask extends SuiteTask {

    private final SuiteError error;

    public SuiteErrorTask(SuiteRunnerV3 runner, SuiteError error) {
        super(runner);
        this.error = error;
    }

    @Override
    public void run() {
        runner.onSuiteError(error);
    }
}
