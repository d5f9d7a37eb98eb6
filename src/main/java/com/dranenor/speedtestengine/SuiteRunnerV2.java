/*
 * Runs a fixed list of latency, download and upload tests, one at a time, against a server base
 * URL. Each start() builds the next task with prepareTest() and runs it with startTest(). The task
 * reports back through the SpeedTestListener callbacks, and progress readings pass through a
 * ReadingThrottle that forwards them and keeps sending updates between them. onResult() advances
 * testIndex and leaves the runner idle, so the caller calls start() again after each
 * onTestComplete. Once the list is used up, start() ends with onFinished(). A failure or cancel
 * moves the state to Done, after which start() only logs.
 */
package com.dranenor.speedtestengine;

import android.os.Handler;
import android.util.Log;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.error.TestPhase;
import com.dranenor.framework.HandlerScheduler;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtest.utils.ElapsedClock;
import com.dranenor.speedtestengine.tasks.DownloadTest;
import com.dranenor.speedtestengine.tasks.LatencyTest;
import com.dranenor.speedtestengine.tasks.UploadTest;
import com.dranenor.speedtestengine.tasks.TransferTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class SuiteRunnerV2 implements TestRunner, SpeedTestListener {

    private final ExecutorService executor;
    private final TestSettings settings;
    private final Server server;

    /**
     * Built lazily by getTests(). testIndex points into this list and is -1 whenever the runner
     * cannot run another test.
     */
    private List<TestType> tests = null;
    private int testIndex = -1;

    private ReadingThrottle throttle;

    private TestEventListener listener;

    private RunnerState state;

    private TestType currentType = TestType.None;
    private TransferTask currentTest = null;
    private URL currentUrl = null;
    private URI baseUri;
    /**
     * Set in onStarted() and cleared by reset(). Transfer readings measure their elapsed time from
     * it.
     */
    private long startTimeNanos;

    private boolean debug = false;

    /**
     * If the server url is not a valid URI, testIndex stays -1 and state is
     * InvalidInitialization, so the first start() reports PREPARING_CURRENT_TEST.
     */
    public SuiteRunnerV2(ExecutorService executor, TestSettings settings, Server server) {
        this.executor = executor;
        this.settings = settings;
        this.server = server;

        try {
            baseUri = new URI(this.server.getUrl());
            state = RunnerState.Idle_MoreTests;
            testIndex = 0;
        } catch (URISyntaxException e) {
            state = RunnerState.InvalidInitialization;
        }

        // The throttle is created even when the URI failed to parse, so addListener() can always
        // pass it the listener.
        initSession();
    }


    @Override
    public void addListener(TestEventListener listener) {
        this.listener = listener;
        this.throttle.setListener(listener);
    }

    /**
     * Only the idle states do work: with tests left, start() prepares and starts the next one;
     * with none left, it finishes. InvalidInitialization is reported as a failure, and the other
     * states are only logged.
     */
    @Override
    public void start() {
        switch (state) {
            case InvalidInitialization:
                fail(new TestError(TestPhase.STANDBY,
                        ErrorCode.PREPARING_CURRENT_TEST));
                break;
            case Active:
                Log.w("SuiteRunnerV2", "nextTest called while in another test.");
                break;
            case Idle_MoreTests:
            case Idle_NoMoreTests:
                if (state == RunnerState.Idle_NoMoreTests) {
                    finish();
                } else {
                    // prepareTest() may fail and set the state to Done. startTest() checks for
                    // that and returns, so a half-prepared test is never started.
                    prepareTest();
                    startTest();
                }
                break;
            case Done:
                Log.w("SuiteRunnerV2", "nextTest called while done");
                break;
            default:
                Log.w("SuiteRunnerV2", "nextTest unexpected state");
        }
    }

    @Override
    public void cancel() {
        // The type and task are captured before reset() clears them, so the cancel and the failure
        // report both refer to the test that was running.
        final TestType cType = currentType;
        final TransferTask task = currentTest;
        reset();
        if (task != null) {
            task.cancel(true);
        }
        // Any state other than Done reports TEST_CANCELLED. This includes the idle states between
        // tests, where the captured type is None.
        if (state != RunnerState.Done) {
            fail(new TestError(TestPhase.fromTestType(cType),
                    ErrorCode.TEST_CANCELLED));
        }

    }

    private void finish() {
        state = RunnerState.Done;
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * The order here is the run order: index 0 is latency, 1 is download and 2 is upload.
     */
    public List<TestType> getTests() {
        if (tests == null) {
            tests = new ArrayList<TestType>(3);
            tests.add(TestType.Latency);
            tests.add(TestType.Download);
            tests.add(TestType.Upload);
        }
        return tests;
    }

    protected TransferTask createLatencyTask(SpeedTestListener listener) {
        LatencyTest test = new LatencyTest(executor, settings, listener);
        test.setPingCount(settings.getLatencySampleCount());
        return test;
    }

    protected TransferTask createUploadTask(SpeedTestListener listener, int threadCount) {
        TransferTask test = new UploadTest(executor, settings, listener, threadCount);
        // The duration in seconds from settings becomes milliseconds; for example, 15 gives 15000,
        // narrowed to int for setDuration().
        test.setDuration((int) TimeUnit.SECONDS.toMillis(settings.getUploadMaxDurationSeconds()));
        return test;
    }

    protected TransferTask createDownloadTask(SpeedTestListener listener, int threadCount) {
        TransferTask test = new DownloadTest(executor, settings, listener, threadCount);
        test.setDuration((int) TimeUnit.SECONDS.toMillis(settings.getDownloadMaxDurationSeconds()));
        return test;
    }


    private void prepareTest() {
        try {
            currentType = getTests().get(testIndex);
            switch (currentType) {
                case Latency:
                    currentTest = createLatencyTask(this);
                    currentUrl = baseUri.resolve("latency.txt").toURL();
                    if (debug) {
                        SpeedTestEngine.getInstance().getLogger().verbose("SuiteRunnerV2",
                                String.format("Preparing Latency Test. Url: %s", currentUrl.toString()));
                    }
                    break;
                case Upload:
                    currentTest = createUploadTask(this, settings.getUploadThreadCount());
                    currentUrl = baseUri.toURL();
                    if (debug) {
                        SpeedTestEngine.getInstance().getLogger().verbose("SuiteRunnerV2",
                                String.format("Preparing Upload Test. Url: %s", currentUrl.toString()));
                    }
                    break;
                case Download:
                    currentTest = createDownloadTask(this, settings.getDownloadThreadCount());
                    currentUrl = baseUri.resolve("random4000x4000.jpg").toURL();
                    if (debug) {
                        SpeedTestEngine.getInstance().getLogger().verbose("SuiteRunnerV2",
                                String.format("Preparing Download Test. Url: %s", currentUrl.toString()));
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, becomes PREPARING_CURRENT_TEST and ends
            // the whole run.
            e.printStackTrace();
            TestError error = new TestError(TestPhase.fromTestType(currentType), ErrorCode.PREPARING_CURRENT_TEST);
            error.setException(e);
            fail(error);
        }

    }

    /**
     * The state becomes Active before the task starts. If start() throws, fail() moves the state
     * on to Done. A type outside the three cases leaves the state unchanged.
     */
    private void startTest() {
        if (state == RunnerState.Done) {
            return;
        }
        try {
            if (debug) {
                SpeedTestEngine.getInstance().getLogger().verbose("SuiteRunnerV2",
                        String.format("Starting %s Test.", currentType.toString()));
            }
            switch (currentType) {
                case Latency:
                case Download:
                case Upload:
                    state = RunnerState.Active;
                    currentTest.start(currentUrl);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TestError error = new TestError(TestPhase.fromTestType(currentType), ErrorCode.STARTING_CURRENT_TEST);
            error.setException(e);
            fail(error);
        }
    }

    /**
     * The type is captured before reset() sets it to None. Setting testIndex to -1 and the state
     * to Done makes later start() calls only log.
     */
    private void fail(TestError error) {
        final TestType type = currentType;
        reset();
        testIndex = -1;
        state = RunnerState.Done;
        if (listener != null) {
            listener.onTestFailed(type, error);
        }
    }

    private void reset() {
        currentType = TestType.None;
        currentUrl = null;
        currentTest = null;
        startTimeNanos = 0;
    }

    /**
     * A latency reading takes the average and the minimum sample. A transfer reading takes the
     * average, the smoothed figure, the summed samples and the milliseconds since onStarted(), in
     * the order createTransfer takes them. Any other type throws.
     */
    private Reading createReading(Measurement measurement) {
        Reading reading;
        if (measurement.getType() == TestType.Latency) {
            reading = Reading.createLatency(measurement.getAverage(), ((LatencyMeasurement) measurement).getMin());
        } else if (measurement.getType() == TestType.Download || measurement.getType() == TestType.Upload) {
            TransferMeasurement transferMeasurement = (TransferMeasurement) measurement;
            // Converts nanoseconds to milliseconds: 2,500,000,000 ns since onStarted() gives 2500.
            long elapsedMillis = (System.nanoTime() - startTimeNanos) / (1000 * 1000);
            reading = Reading.createTransfer(transferMeasurement.getAverage(), transferMeasurement.getSmoothed(), transferMeasurement.sum(), elapsedMillis);
        } else {
            throw new IllegalArgumentException("Can't create reading for type=" + measurement.getType());
        }
        return reading;
    }

    @Override
    public void onStarted() {
        startTimeNanos = System.nanoTime();
        if (listener != null) {
            listener.onTestStart(currentType);
        }
    }

    /**
     * Only the first measurement is used. The throttle forwards the reading at once and keeps
     * sending updates computed from it on its interval until the next reading or a reset.
     */
    @Override
    public void onResults(Measurement... results) {
        Reading reading = createReading(results[0]);
        throttle.onReading(currentType, reading);
    }

    @Override
    public void onResult(Measurement measurement) {
        final TestType cType = currentType;
        // Built before reset() clears startTimeNanos, which the elapsed time counts from.
        Reading reading = createReading(measurement);
        reset();
        // Turns any pending throttle tick into a no-op, so no update for the finished test can
        // follow its completion.
        throttle.reset();
        testIndex++;
        // With three tests, the third result raises testIndex to 3 and leaves the runner in
        // Idle_NoMoreTests, so the next start() finishes.
        if (testIndex < tests.size()) {
            state = RunnerState.Idle_MoreTests;
        } else {
            state = RunnerState.Idle_NoMoreTests;
        }

        if (listener != null) {
            listener.onTestComplete(cType, reading);
        }
    }

    @Override
    public void onError(TestError error, Measurement results) {
        // The partial results are not used; the error ends the whole run.
        fail(error);
    }

    /**
     * Called from the constructor through initSession(), so an override runs before the subclass's
     * own field initializers.
     */
    protected ReadingThrottle createThrottle(Scheduler scheduler) {
        return new ReadingThrottle(scheduler, ElapsedClock.getInstance());
    }

    protected Scheduler createScheduler() {
        // The no-argument Handler binds to the Looper of the constructing thread, so throttle
        // ticks run on that thread.
        return new HandlerScheduler(new Handler());
    }

    private void initSession() {
        throttle = createThrottle(createScheduler());
    }
}
