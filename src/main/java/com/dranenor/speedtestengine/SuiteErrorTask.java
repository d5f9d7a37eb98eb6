package com.dranenor.speedtestengine;

import com.dranenor.speedtest.suite.SuiteError;

/**
 * Delivers a suite error to the runner on its scheduler thread.
 */
class SuiteErrorTask extends SuiteTask {

    private final SuiteError error;

    public SuiteErrorTask(SuiteRunnerV3 suite, SuiteError error) {
        super(suite);
        this.error = error;
    }

    @Override
    public void run() {
        suite.onSuiteError(error);
    }
}
