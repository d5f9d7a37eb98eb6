package com.dranenor.speedtestengine;

import android.util.Log;

import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.SuiteError;
import com.dranenor.speedtest.v3suite.ProgressListener;

import java.lang.ref.WeakReference;

/**
 * Holds the runner weakly, so the suite keeping this listener does not keep the runner alive.
 * Events are posted so the runner handles them on its scheduler.
 */
class SuiteProgressListener implements ProgressListener {

    final WeakReference<SuiteRunnerV3> suiteRef;

    public SuiteProgressListener(SuiteRunnerV3 suite) {
        suiteRef = new WeakReference<>(suite);
    }

    @Override
    public void progress(Reading reading) {
        SuiteRunnerV3 suite = getSuite();
        if (suite != null) {
            suite.post(SuiteReadingTask.progressTask(suite, reading));
        }
    }

    @Override
    public void complete(Reading reading) {
        SuiteRunnerV3 suite = getSuite();
        if (suite != null) {
            suite.post(SuiteReadingTask.completeTask(suite, reading));
        }
    }

    @Override
    public void error(SuiteError error) {
        SuiteRunnerV3 suite = getSuite();
        if (suite != null) {
            suite.post(new SuiteErrorTask(suite, error));
        }
    }

    private SuiteRunnerV3 getSuite() {
        SuiteRunnerV3 suite = suiteRef.get();
        if (null == suite) {
            // The runner was collected; the event is dropped.
            Log.e("SuiteRunnerV3", "Weak reference is null");
        }

        return suite;
    }
}
