/*
 * Drives a Suite stage by stage. Each start() takes the next stage from the suite's stage list,
 * tells the listener it started and asks the suite to run it. The suite reports through a
 * SuiteProgressListener, which posts tasks onto the scheduler that land in notifyProgress(),
 * notifyComplete() and onSuiteError(). A completed stage returns the state to Ready, and the
 * caller calls start() again; when no stages remain, start() finishes. Every failure path, cancel
 * included, goes through SuiteErrorBuilder to failWith(), which ends the run in Done.
 */
package com.dranenor.speedtestengine;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.SuiteError;
import com.dranenor.speedtest.v3suite.JniCommandLoop;
import com.dranenor.speedtest.v3suite.ProgressListener;
import com.dranenor.speedtest.v3suite.Suite;
import com.dranenor.speedtest.v3suite.SuiteConfigV3;

import java.io.IOException;
import java.util.Iterator;

public class SuiteRunnerV3 implements TestRunner {

    private final static String TAG = "SuiteRunnerV3";

    private volatile ProgressListener progressListener;
    private final Scheduler scheduler;
    private final Suite suite;

    /**
     * Holds None between stages and is set from the iterator when a stage starts.
     */
    private TestType currentStage;
    /**
     * Becomes null once finish() or failWith() has ended the run.
     */
    private Iterator<TestType> stageIterator;
    private SuiteState state;

    private TestEventListener listener;

    /**
     * @return a suite runner that runs an LDU suite
     */
    public static SuiteRunnerV3 createWithLduSuite(
            Scheduler scheduler,
            JniCommandLoop commandLoop,
            SuiteConfigV3 suiteConfig,
            String host) {
        return new SuiteRunnerV3(
                scheduler,
                commandLoop,
                suiteConfig,
                host,
                true);
    }

    /**
     * @return a suite runner for a single latency suite
     */
    public static SuiteRunnerV3 createWithLatencySuite(
            Scheduler scheduler,
            JniCommandLoop commandLoop,
            SuiteConfigV3 suiteConfig,
            String host) {
        return new SuiteRunnerV3(
                scheduler,
                commandLoop,
                suiteConfig,
                host,
                false);
    }

    /**
     * A null scheduler, commandLoop or host throws at once. A host that does not parse still
     * builds a suite, using an empty host and port -1. The runner is then marked
     * InvalidInitialization, so the first start() reports the failure.
     */
    protected SuiteRunnerV3(
            Scheduler scheduler,
            JniCommandLoop commandLoop,
            SuiteConfigV3 suiteConfig,
            String host,
            boolean isLduSuite) {
        if (null == scheduler) {
            throw new NullPointerException();
        }

        if (null == commandLoop) {
            throw new NullPointerException();
        }

        if (null == host) {
            throw new NullPointerException();
        }


        this.scheduler = scheduler;
        Pair<String, Integer> parsedHost = parseHostPort(host);

        // Support paths for initialization, validity is stored in the state.
        boolean validInit = false;
        if (parsedHost == null) {
            validInit = false;
            parsedHost = Pair.create("", -1);
        } else {
            validInit = true;
        }

        if (isLduSuite) {
            this.suite = createLduSuite(
                    commandLoop,
                    parsedHost.first,
                    parsedHost.second,
                    suiteConfig
            );
        } else {
            this.suite = createLatencySuite(
                    commandLoop,
                    parsedHost.first,
                    parsedHost.second,
                    suiteConfig
            );
        }

        // initStages() sets the state to Ready, so the invalid state has to be written after it or
        // it would be overwritten.
        initStages();
        if (validInit == false) {
            this.state = SuiteState.InvalidInitialization;
        }

    }

    /**
     * Uses a ready-made suite and starts in Ready without any host checks.
     */
    protected SuiteRunnerV3(Scheduler scheduler, Suite suite) {
        this.scheduler = scheduler;
        this.suite = suite;
        initStages();
    }

    protected Suite createLduSuite(
            JniCommandLoop commandLoop,
            String host, int port,
            SuiteConfigV3 suiteConfig) {
        return Suite.createLDUSuite(
                commandLoop,
                host,
                port,
                suiteConfig);
    }

    protected Suite createLatencySuite(
            JniCommandLoop commandLoop,
            String host, int port,
            SuiteConfigV3 suiteConfig) {
        return Suite.createLatencySuite(
                commandLoop,
                host,
                port,
                suiteConfig);
    }

    /**
     * Attaches the progress listener to the suite and takes a fresh iterator over its stages,
     * leaving the runner before the first stage.
     */
    private void initStages() {
        ProgressListener progressListener = new SuiteProgressListener(this);
        this.setProgressListener(progressListener);
        this.state = SuiteState.Ready;
        this.currentStage = TestType.None;
        this.stageIterator = this.suite.getStages().iterator();
    }

    /**
     * Accepts exactly host:port with an integer port, so "server:8080" gives ("server", 8080). An
     * empty value, a value with no colon or more than one, or a non-numeric port gives null.
     */
    private Pair<String, Integer> parseHostPort(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String[] parts = host.split(":");
        if (parts.length != 2) {
            Log.w("SpeedTestDebug", "Invalid host value: " + host);
            return null;
        }

        try {
            int port = Integer.parseInt(parts[1]);
            return Pair.create(parts[0], port);
        } catch (NumberFormatException e) {
            Log.w("SpeedTestDebug", "Invalid port value: " + parts[1]);
            return null;
        }
    }


    @Override
    public void addListener(TestEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // Only InvalidInitialization and Ready do anything. In StageInProgress or either done
        // state, start() is a no-op.
        if (state == SuiteState.InvalidInitialization) {
            // Support invalid initialization paths. (e.g. bad host name)
            newErrorBuilder()
                    .setCode(ErrorCode.PREPARING_CURRENT_TEST)
                    .setType(this.currentStage)
                    .dispatch(this);
        } else if (state == SuiteState.Ready) {
            if (stageIterator.hasNext() == false) {
                finish();
            } else {
                currentStage = stageIterator.next();
                state = SuiteState.StageInProgress;
                Log.d(TAG, "Preparing stage: " + currentStage);
                try {
                    // The listener hears onTestStart before the suite begins. A throw from either
                    // call is reported as STARTING_CURRENT_TEST.
                    if (listener != null) {
                        listener.onTestStart(this.currentStage);
                    }
                    this.suite.startNextStage();
                } catch (Exception ex) {
                    newErrorBuilder()
                            .setCode(ErrorCode.STARTING_CURRENT_TEST)
                            .setException(ex)
                            .dispatch(this);
                }
            }
        }
    }

    /**
     * DonePending is set before the suite is cancelled, so readings already posted are dropped by
     * the notify methods. failWith() only stops on Done, so the cancel report still goes through
     * and leaves the state Done. If cancelling throws, UNKNOWN with the exception is reported
     * instead.
     */
    @Override
    public void cancel() {
        if (isDone()) {
            return;
        }

        state = SuiteState.DonePending;
        try {
            this.suite.cancel();
            newErrorBuilder()
                    .setType(this.currentStage)
                    .setCode(ErrorCode.TEST_CANCELLED)
                    .dispatch(this);
        } catch (Exception ex) {
            newErrorBuilder()
                    .setType(this.currentStage)
                    .setCode(ErrorCode.UNKNOWN)
                    .setException(ex)
                    .dispatch(this);
        }
    }

    protected void setProgressListener(ProgressListener listener) {
        progressListener = listener;
        suite.setProgressListener(progressListener);
    }

    /**
     * SuiteProgressListener sends its tasks through here to the scheduler.
     */
    protected void post(Runnable task) {
        scheduler.post(task);
    }

    void notifyProgress(Reading r) {
        if (isDone()) {
            return;
        }
        if (listener != null) {
            listener.onTestUpdate(currentStage, r);
        }
    }

    /**
     * The state returns to Ready and the stage is cleared before the listener is told, so a
     * start() called from onTestComplete can begin the next stage.
     */
    final void notifyComplete(Reading r) {
        if (isDone()) {
            return;
        }
        final TestType stageRef = currentStage;
        state = SuiteState.Ready;
        currentStage = TestType.None;
        if (listener != null) {
            listener.onTestComplete(stageRef, r);
        }
    }

    /**
     * The suite error's text is wrapped in an IOException and reported as TEST_RUN_IO for the
     * current stage. failWith() drops it if the run is already Done.
     */
    void onSuiteError(SuiteError error) {
        Log.i(TAG, "Test failed stage=" + currentStage + " error=" + error);
        IOException io = new IOException(error.toString());
        newErrorBuilder()
                .setCode(ErrorCode.TEST_RUN_IO)
                .setType(this.currentStage)
                .setException(io)
                .dispatch(this);
    }

    /**
     * Reports only the first failure, because later errors are dropped once the state is Done.
     * DonePending still passes, which lets cancel() report.
     */
    final void failWith(TestType type, TestError error) {
        if (state == SuiteState.Done) {
            return;
        }
        state = SuiteState.Done;
        currentStage = TestType.None;
        stageIterator = null;
        if (listener != null) {
            listener.onTestFailed(type, error);
        }
    }

    private void finish() {
        // Reached only from start() in Ready. Notifies the listener with onFinished().
        if (state != SuiteState.Ready) {
            throw new IllegalStateException("Unexpected state=" + currentStage);
        }
        // Clearing the stage and iterator leaves the ended run with no stage to resume.
        state = SuiteState.Done;
        currentStage = TestType.None;
        stageIterator = null;
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * DonePending counts as done, so readings are ignored as soon as a cancel begins.
     */
    private boolean isDone() {
        return state == SuiteState.Done || state == SuiteState.DonePending;
    }

    private SuiteErrorBuilder newErrorBuilder() {
        return new SuiteErrorBuilder();
    }

}
