/*
 * Download form of the parallel transfer test. Each thread index gets its own DownloadTestTask
 * with a fresh download measurement, and the byte cap comes from getDefaultMaxBytes unless an
 * override is set.
 */
package com.dranenor.speedtestengine.tasks;

import com.dranenor.error.TestPhase;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.SpeedTestListener;
import com.dranenor.speedtestengine.TestType;
import com.dranenor.speedtestengine.TransferMeasurement;

import java.util.concurrent.ExecutorService;

public class DownloadTest extends ParallelTestBase {

    /**
     * Phase tag that download tasks attach to each TestError they report.
     */
    protected static final TestPhase DOWNLOAD_ERROR = TestPhase.DOWNLOAD;

    public DownloadTest(ExecutorService executor, TestSettings suiteConfig, SpeedTestListener listener, int threads) {
        super(executor, suiteConfig, listener, threads);
    }

    @Override
    protected TestTaskBase createTask(int threadId) {
        // Each task gets its own measurement, and ParallelTestBase.onWorkerUpdate merges it into
        // the shared result under the task's thread id.
        TransferMeasurement result = new TransferMeasurement(TestType.Download);
        return new DownloadTestTask(this, getExecutor(), getSuiteConfig(), threadId, result);
    }

    @Override
    protected TestType getType() {
        return TestType.Download;
    }

    /**
     * getMaxBytes returns this when no override is set, and DownloadTestTask uses it as its byte
     * cap.
     */
    @Override
    protected int getDefaultMaxBytes() {
        return 31625365;
    }
}
