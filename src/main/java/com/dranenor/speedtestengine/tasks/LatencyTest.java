package com.dranenor.speedtestengine.tasks;

import com.dranenor.error.TestPhase;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.LatencyMeasurement;
import com.dranenor.speedtestengine.Measurement;
import com.dranenor.speedtestengine.SpeedTestListener;
import com.dranenor.speedtestengine.TestType;

import java.util.concurrent.ExecutorService;

/**
 * Runs a single LatencyTestTask, which pings the server pingCount times after one discarded ping.
 */
public class LatencyTest extends TransferTask {

    protected static final TestPhase LATENCY_ERROR = TestPhase.LATENCY;

    // local member variables
    // set defaults in case they're not set elsewhere
    protected int pingCount = 5;
    private int connectTimeoutMillis = 10000;
    private int readTimeoutMillis = 10000;

    // The latency result holder.
    private LatencyMeasurement result = null;

    public LatencyTest(ExecutorService executor, TestSettings suiteConfig,
            SpeedTestListener listener) {
        super(executor, suiteConfig, listener);
    }

    /**
     * Sets the connect timeout, should only be called before the test is run!
     *
     * Sets the connect timeout for the latency tests. The default it 10sec.
     * @param timeout - timeout in millis
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeoutMillis = timeout;
    }

    /**
     * Sets the read timeout, should only be called before the test is run.
     *
     * @param timeout - timeout in millis
     */
    public void setReadTimeout(int timeout) {
        this.readTimeoutMillis = timeout;
    }

    /**
     * Gets the progress percentage.
     *
     * @param progressMade - the amount of progress made.
     */
    protected float pingProgress(int progressMade) {
        // Fraction of pings done: 3 of 5 gives 0.6. A pingCount of 0 is float division by zero,
        // giving Infinity or NaN.
        return (float)progressMade / (float)pingCount;
    }

    public void setPingCount(int count) {
        pingCount = count;
    }

    /**
     * Created lazily, then shared with the task, which adds its samples into it.
     */
    @Override
    protected Measurement getResult() {
        if (result == null) {
            result = new LatencyMeasurement(TestType.Latency);
        }
        return result;
    }

    @Override
    protected TestWorker[] createWorkers() {
        // Timeouts are copied into the task only here, so setters called afterwards do not reach a
        // task already created.
        LatencyTestTask task = new LatencyTestTask(this, getExecutor(), 0, (LatencyMeasurement)getResult());
        task.setConnectTimeout(connectTimeoutMillis);
        task.setReadTimeout(readTimeoutMillis);
        return new TestWorker[]{ task };
    }

    @Override
    protected void onWorkerUpdate(TestWorker worker) {
        updateResult(worker.getResult());
    }
}
