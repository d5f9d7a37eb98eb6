/*
 * Sets up ParallelTestBase for uploads. Each thread gets an UploadTestTask with its own Upload
 * TransferMeasurement, a fixed request size of 100000 bytes and a default byte cap of 10000000.
 */
package com.dranenor.speedtestengine.tasks;

import com.dranenor.error.TestPhase;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.SpeedTestListener;
import com.dranenor.speedtestengine.TestType;
import com.dranenor.speedtestengine.TransferMeasurement;

import java.util.concurrent.ExecutorService;

/**
 * The upload test: each thread posts bodies of getContentLength() bytes until the threads together
 * reach getMaxBytes() bytes or the duration ends.
 */
public class UploadTest extends ParallelTestBase {

    static final TestPhase UPLOAD_ERROR = TestPhase.UPLOAD;

    /**
     * Set from the engine's debug flag by each UploadTestTask.
     */
    boolean debug = false;

    public UploadTest(ExecutorService executor, TestSettings suiteConfig, SpeedTestListener listener, int threads) {
        super(executor, suiteConfig, listener, threads);
    }

    /**
     * Content-Length of each request, the "test=" prefix included.
     */
    int getContentLength() {
        // Because the 5-character prefix counts toward this value, each request carries 99995
        // bytes after it.
        return 100000;
    }

    @Override
    protected TestTaskBase createTask(int threadId) {
        return new UploadTestTask(this, getExecutor(), getSuiteConfig(), threadId,
                new TransferMeasurement(TestType.Upload));
    }

    @Override
    protected TestType getType() {
        return TestType.Upload;
    }

    @Override
    protected int getDefaultMaxBytes() {
        // At 100000 bytes per request, this cap is reached after 100 requests across all threads.
        return 10000000;
    }
}
