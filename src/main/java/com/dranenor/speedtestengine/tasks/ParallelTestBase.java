package com.dranenor.speedtestengine.tasks;

import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.Measurement;
import com.dranenor.speedtestengine.SpeedTestListener;
import com.dranenor.speedtestengine.TestType;
import com.dranenor.speedtestengine.TransferMeasurement;

import java.util.concurrent.ExecutorService;

/**
 * Splits a transfer test across threadCount workers. They all report into one TransferMeasurement
 * sized for that many threads.
 */
public abstract class ParallelTestBase extends TransferTask {
    private int threadCount = 1;
    // When not -1, replaces the value returned by getDefaultMaxBytes()
    private int maxBytesOverride = -1;
    private TransferMeasurement sharedResult = null;

    public ParallelTestBase(ExecutorService executor,
            TestSettings suiteConfig, SpeedTestListener listener, int threads) {
        super(executor, suiteConfig, listener);
        this.threadCount = threads;
    }

    /**
     * Returns getDefaultMaxBytes() unless maxBytesOverride holds a value other than -1.
     * DownloadTestTask uses the result as its byte cap.
     */
    public int getMaxBytes() {
        return (maxBytesOverride == -1) ? getDefaultMaxBytes() : maxBytesOverride;
    }

    @Override
    protected TestWorker[] createWorkers() {
        // A thread count of 0 yields no workers, and a negative count throws
        // NegativeArraySizeException.
        TestWorker[] tasks = new TestWorker[threadCount];
        for (int i = 0; i < threadCount; i++) {
            tasks[i] = createTask(i);
        }
        return tasks;
    }

    @Override
    protected Measurement getResult() {
        if (sharedResult == null) {
            sharedResult = new TransferMeasurement(getType(), threadCount);
        }
        return sharedResult;
    }

    @Override
    protected void onWorkerStarted(TestWorker worker) {
        super.onWorkerStarted(worker);
    }

    @Override
    protected void onWorkerUpdate(TestWorker worker) {
        TransferMeasurement taskResult = (TransferMeasurement)worker.getResult();
        TransferMeasurement taskSetResult = (TransferMeasurement)getResult();

        // Stores the worker's latest progress and summed bytes in the shared result under its id,
        // then publishes the combined result.
        taskSetResult.addSample(worker.getId(), taskResult.getAverage(), taskResult.sum());

        updateResult(taskSetResult);
    }

    @Override
    protected void onWorkerCancelled(TestWorker worker) {
        super.onWorkerCancelled(worker);
    }

    /**
     * Create a new task
     * @param threadId
     * @return
     */
    protected abstract TestTaskBase createTask(int threadId);

    protected abstract TestType getType();

    protected abstract int getDefaultMaxBytes();
}
