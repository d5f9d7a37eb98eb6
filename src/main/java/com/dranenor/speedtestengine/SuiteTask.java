/*
 * Base Runnable that holds the runner its posted task calls into.
 */
package com.dranenor.speedtestengine;

abstract class SuiteTask implements Runnable {

    protected final SuiteRunnerV3 runner;

    public SuiteTask(SuiteRunnerV3 runner) {
        this.runner = runner;
    }
}
