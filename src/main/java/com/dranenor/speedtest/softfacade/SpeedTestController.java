/*
 * Turns the speed-test engine's callbacks into a paced sequence of TestState changes and listener
 * calls for the UI. onPreparing moves to LocatingClosestServer, and onPrepared schedules the start
 * button only from that state. When the engine calls accepts or acceptsForType, the controller
 * returns at once but posts runnables on the main handler; these later change state and call
 * resumeEngine, so each stage stays on screen for a while. Readings from onTestUpdate and
 * onTestComplete go into a ReadingHistory that the bandwidth and percent getters read, and
 * observers registered with addObserver are told about state changes.
 */
package com.dranenor.speedtest.softfacade;

import android.util.Log;

import com.dranenor.delegates.ResultFilter;
import com.dranenor.error.TestError;
import com.dranenor.framework.Listener;
import com.dranenor.framework.ValueDispatcher;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.ReadingHistory;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.TestType;

public class SpeedTestController implements ResultFilter, com.dranenor.speedtestengine.TestListener {

    /**
     * Observers receive this controller itself as the dispatched value, and read the new value
     * through getState.
     */
    private final ValueDispatcher<SpeedTestController> observers = new ValueDispatcher<>();
    /**
     * Starts at None. It changes only through setState, which the runnables this class schedules
     * also call.
     */
    private TestState state = TestState.None;

    /**
     * onTestsStarted replaces this object rather than clearing it, so a reference taken from
     * getReadings keeps the previous run's data.
     */
    private ReadingHistory readings = new ReadingHistory();

    /**
     * Optional. Every call site in this package checks it for null, so UI callbacks are skipped
     * while none is set.
     */
    private TestListener listener;

    public TestListener getListener() {
        return this.listener;
    }

    public void setListener(TestListener listener) {
        this.listener = listener;
    }

    public TestState getState() {
        return state;
    }

    public void addObserver(Listener<SpeedTestController> observer) {
        this.observers.addListener(observer);
    }

    public void removeObserver(Listener<SpeedTestController> observer) {
        this.observers.removeListener(observer);
    }

    // Observers are only notified when the state actually changes
    void setState(TestState state) {
        // For example, setting Latency twice in a row dispatches only once.
        if (state != this.state) {
            this.state = state;
            this.observers.dispatch(this);
        }
    }

    @Override
    public void onPrepared() {
        Log.d("SpeedTestDebug", "speedTestReady");
        // Only the state set by onPreparing leads on to the start button. A start in any other
        // state does nothing here.
        if (state == TestState.LocatingClosestServer) {
            // BeginTestRunnable then sets BeginTestButton and calls onTestReset 1000 ms later.
            SpeedTestApplication.getMainHandler().postDelayed(new BeginTestRunnable(this), 1000L);
        }
    }

    @Override
    public void onTestsFinished() {

    }

    @Override
    public void onTestsStarted() {
        // Each run gets a fresh history, so readings from an earlier run are not mixed into this
        // one.
        readings = new ReadingHistory();
    }

    @Override
    public void onError(TestError e) {
        Log.d("SpeedTestDebug", "onSpeedTestError");
        setState(TestState.Error);
        if (getListener() != null) {
            getListener().onTestError();
        }
    }

    @Override
    public void onTestUpdate(TestType testType, Reading reading) {
        // Intermediate readings are appended with addReading, while onTestComplete stores a
        // stage's final value with setReading.
        readings.addReading(testType, reading);

        // Latency progress is reported without the reading. Download and Upload pass both the type
        // and the reading, and any other TestType only gets recorded.
        switch (testType) {
            case Latency:
                if (getListener() != null) {
                    getListener().onLatencyProgress();
                }
                break;
            case Download:
                if (getListener() != null) {
                    getListener().onDownloadReading(testType, reading);
                }
                break;
            case Upload:
                if (getListener() != null) {
                    getListener().onUploadReading(testType, reading);
                }
                break;
        }

    }

    @Override
    public void onTestComplete(TestType testType, Reading reading) {
        readings.setReading(testType, reading);
        switch (testType) {
            case Latency:
                if (getListener() != null) {
                    getListener().onLatencyComplete();
                }
                break;
            case Download:
                if (getListener() != null) {
                    getListener().onDownloadComplete();
                }
                break;
            case Upload:
                if (getListener() != null) {
                    getListener().onUploadComplete();
                }
                break;
        }
    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onTestFailed(TestType testType, TestError e) {

    }

    @Override
    public void onStepChanged(int step) {

    }

    @Override
    public boolean accepts(SpeedTestHandler speedTestHandler) {
        // Always accepts. The listener hears that the run is starting, and resumeEngine is called
        // on this handler 2000 ms later.
        setState(TestState.Latency);
        Log.d("SpeedTestDebug", "onSpeedTestsWillStart");
        if (getListener() != null) {
            getListener().onLatencyStarted();
        }
        // Timeline: onLatencyStarted fires now and resumeEngine runs at +2000 ms through
        // EndTestRunnable. The method returns true without waiting for that delay.
        SpeedTestApplication.getMainHandler().postDelayed(new EndTestRunnable(this, speedTestHandler), 2000L);
        return true;
    }

    // Each finished stage is held back briefly so the UI can animate before the engine continues
    @Override
    public boolean acceptsForType(SpeedTestHandler speedTestHandler, TestType testType) {
        // Returns true for Latency, Download and Upload, each of which posts a step that later
        // calls resumeEngine. Any other TestType returns false and schedules nothing.
        switch (testType) {
            case Latency:
                Log.d("SpeedTestDebug", "onLatency");
                if (getListener() != null) {
                    getListener().onLatencyFinished();
                }
                // Latency sets no state here. LatencyFinishedRunnable runs 500 ms later, and its
                // BeforeDownload and Download steps land 1000 ms and 2000 ms after this call.
                SpeedTestApplication.getMainHandler().postDelayed(new LatencyFinishedRunnable(this, speedTestHandler), 500L);
                break;
            case Download:
                setState(TestState.BeforeUpload);
                Log.d("SpeedTestDebug", "onBeforeUpload");
                if (getListener() != null) {
                    getListener().onDownloadFinished();
                }
                // BeforeUpload is set now; the Upload state and resumeEngine follow 1000 ms later
                // in UploadRunnable.
                SpeedTestApplication.getMainHandler().postDelayed(new UploadRunnable(this, speedTestHandler), 1000L);
                break;
            case Upload:
                setState(TestState.BeforeResult);
                Log.d("SpeedTestDebug", "onBeforeResult");
                if (getListener() != null) {
                    getListener().onUploadFinished();
                }
                // Same pattern: BeforeResult now, then the Result state and resumeEngine 1000 ms
                // later in ResultRunnable.
                SpeedTestApplication.getMainHandler().postDelayed(new ResultRunnable(this, speedTestHandler), 1000L);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPreparing() {
        // Entering this state is what lets the next onPrepared schedule the start button.
        setState(TestState.LocatingClosestServer);
        TestListener listener = getListener();
        if (listener != null) {
            listener.onRefreshRequested();
        }
    }

    @Override
    public void onReset() {

    }

    public long getDownloadBandwidth() {
        Reading r = readings.getLastReading(TestType.Download);
        // Returns the bandwidth of the last Download reading held, or 0 before there is any.
        return (r == null) ? 0 : r.getBandwidth();
    }

    public long getUploadBandwidth() {
        Reading r = readings.getLastReading(TestType.Upload);
        return (r == null) ? 0 : r.getBandwidth();
    }

    public float getDownloadPercent() {
        Reading r = readings.getLastReading(TestType.Download);
        // Returns -1 rather than 0 when no reading exists, so a caller can tell that case apart
        // from a stage at 0 percent.
        return (r == null) ? -1 : r.getPercent();
    }

    public float getUploadPercent() {
        Reading r = readings.getLastReading(TestType.Upload);
        return (r == null) ? -1 : r.getPercent();
    }

    public ReadingHistory getReadings() {
        return readings;
    }
}
