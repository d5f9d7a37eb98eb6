/*
 * Coordinates a group of TestWorkers created by a subclass. start launches them all on one URL and
 * counts them in running, and each worker reports back through workerStarted, onWorkerUpdate and
 * workerFinished. Each worker thread records its own error in a thread-local slot. markFailed sets
 * the single shared failure, which decides between onError and onResult when the count reaches
 * zero.
 */
package com.dranenor.speedtestengine.tasks;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.Measurement;
import com.dranenor.speedtestengine.SpeedTestListener;

import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

/**
 * One test run by a set of workers. The listener hears onStarted when the first worker starts,
 * onResults with each update, and once every worker has ended either onResult or, when one of them
 * failed, onError.
 */
public abstract class TransferTask {
    private final ExecutorService executor;
    private final TestSettings suiteConfig;
    private final SpeedTestListener listener;
    /**
     * Default of 10 seconds until setDuration changes it.
     */
    private int timeoutMillis = 10000;
    /**
     * Stays empty until start, so cancel before start does nothing.
     */
    private TestWorker[] workers = new TestWorker[0];
    private int running = 0;
    private boolean started = false;
    // Each worker thread keeps its own outcome; failure is the one shared by all of them.
    private final ThreadLocal<TestError> error = new ThreadLocal<TestError>() {
        @Override
        protected TestError initialValue() {
            return TestError.DEFAULT;
        }
    };
    /**
     * Null means no worker failed; a later markFailed overwrites an earlier one.
     */
    private volatile TestError failure = null;

    public TransferTask(ExecutorService executor, TestSettings suiteConfig, SpeedTestListener listener) {
        this.executor = executor;
        this.suiteConfig = suiteConfig;
        this.listener = listener;
    }

    public void start(URL url) {
        workers = createWorkers();
        // The count is set before any worker starts, so an early finish cannot bring it to zero
        // too soon. With zero workers no final callback is ever sent.
        running = workers.length;
        for (TestWorker worker : workers) {
            worker.start(url);
        }
    }

    public void cancel(boolean mayInterrupt) {
        for (TestWorker worker : workers) {
            worker.cancel(mayInterrupt);
        }
    }

    /**
     * The time budget of each worker, which is also its connect and read timeout.
     */
    public void setDuration(int millis) {
        timeoutMillis = millis;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    protected ExecutorService getExecutor() {
        return executor;
    }

    public TestSettings getSuiteConfig() {
        return suiteConfig;
    }

    public void setError(TestError error) {
        this.error.set(error);
    }

    public TestError getError() {
        return error.get();
    }

    /**
     * Resets only the calling thread's error and leaves the shared failure as it is.
     */
    public void markSucceeded() {
        error.set(TestError.DEFAULT);
    }

    public void markFailed(TestError error) {
        failure = error;
    }

    protected abstract TestWorker[] createWorkers();

    protected abstract Measurement getResult();

    protected void onWorkerStarted(TestWorker worker) {
    }

    /**
     * A worker reported: its state goes into the result, which is then published.
     */
    protected void onWorkerUpdate(TestWorker worker) {
        updateResult(worker.getResult());
    }

    protected void onWorkerCancelled(TestWorker worker) {
    }

    protected void updateResult(Measurement result) {
        listener.onResults(result);
    }

    /**
     * The Server header of the response, which a failure reports as its message.
     */
    public static String getServerHeader(URLConnection connection) {
        return connection.getHeaderField("Server");
    }

    void workerStarted(TestWorker worker) {
        if (!started) {
            started = true;
            listener.onStarted();
        }
        onWorkerStarted(worker);
    }

    /**
     * Example: with three workers, the third workerFinished brings running to 0 and sends exactly
     * one final callback. The update is published first, so onResults sees the last state before
     * onResult or onError.
     */
    void workerFinished(TestWorker worker) {
        onWorkerUpdate(worker);
        if (--running == 0) {
            if (failure != null) {
                listener.onError(failure, getResult());
            } else {
                listener.onResult(getResult());
            }
        }
    }
}
