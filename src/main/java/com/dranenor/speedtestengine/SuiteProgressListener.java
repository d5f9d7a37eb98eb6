/*
 * Adapts suite callbacks to SuiteRunnerV3. Each callback wraps its reading or error in a task and
 * posts it through the runner. The runner's notify and error methods then run from the scheduler
 * rather than on the caller's thread. The runner is held only weakly.
 */
package com.dranenor.speedtestengine;

import android.util.Log;

import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.SuiteError;
import com.dranenor.speedtest.v3suite.ProgressListener;

import java.lang.ref.WeakReference;

class SuiteProgressListener implements ProgressListener {

    final WeakReference<SuiteRunnerV3> runnerRef;

    public SuiteProgressListener(SuiteRunnerV3 runner) {
        runnerRef = new WeakReference<>(runner);
    }

    @Override
    public void progress(Reading reading) {
        SuiteRunnerV3 runner = getRunner();
        if (runner != null) {
            runner.post(SuiteReadingTask.progressTask(runner, reading));
        }
    }

    @Override
    public void complete(Reading reading) {
        SuiteRunnerV3 runner = getRunner();
        if (runner != null) {
            runner.post(SuiteReadingTask.completeTask(runner, reading));
        }
    }

    @Override
    public void error(SuiteError error) {
        SuiteRunnerV3 runner = getRunner();
        if (runner != null) {
            runner.post(new SuiteErrorTask(runner, error));
        }
    }

    private SuiteRunnerV3 getRunner() {
        // Once the runner has been garbage-collected, each callback logs an error and drops its
        // reading or error.
        SuiteRunnerV3 runner = runnerRef.get();
        if (null == runner) {
            Log.e("SuiteRunnerV3", "Weak reference is null");
        }

        return runner;
    }
}
