package com.dranenor.speedtestengine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.config.TestSuiteConfig;
import com.dranenor.speedtestengine.tasks.DownloadTest;
import com.dranenor.speedtestengine.tasks.DownloadTestTask;
import com.dranenor.speedtestengine.tasks.TestTaskBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The pieces of a run: the HTTP suite runner, its test tasks and the server selector.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRunTest {

    @Test
    public void aTransferTestsCompletionReadingCountsItsTimeFromTheTestsStart() {
        Server server = new Server(1, "http://127.0.0.1:1/speedtest/upload.php", 0, 0, "City", "Sponsor");
        SuiteRunnerV2 runner = new SuiteRunnerV2(null, TestSuiteConfig.createDefault().getSuiteConfig(), server);
        Reading[] completed = new Reading[1];
        runner.addListener(new TestEventListener() {
            public void onStart() {}
            public void onTestStart(TestType type) {}
            public void onTestUpdate(TestType type, Reading reading) {}
            public void onTestFailed(TestType type, TestError error) {}
            public void onTestComplete(TestType type, Reading reading) {
                completed[0] = reading;
            }
        });
        runner.getTests();
        long start = System.nanoTime();
        runner.onFinished();
        runner.onResult(new TransferMeasurement(TestType.Download));
        assertTrue(completed[0].getElapsedMillis() <= (System.nanoTime() - start) / 1000000);
    }

    private static TestSettings settings() {
        return TestSuiteConfig.createDefault().getSuiteConfig();
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Hears how a test task ends: error[0] is its error, or null when it succeeded. */
    private static SpeedTestListener ending(TestError[] error, boolean[] ended) {
        return new SpeedTestListener() {
            public void onFinished() {}
            public void onResults(Measurement... results) {}
            public void onResult(Measurement result) {
                ended[0] = true;
            }
            public void onError(TestError code, Measurement end) {
                error[0] = code;
                ended[0] = true;
            }
        };
    }

    @Test
    public void aFailedDownloadThreadFailsTheTestThoughAnotherThreadStartsMeanwhile() throws Exception {
        CountDownLatch firstFailed = new CountDownLatch(1);
        CountDownLatch secondStarted = new CountDownLatch(1);
        TestError[] error = new TestError[1];
        boolean[] ended = new boolean[1];
        DownloadTest test = new DownloadTest(Executors.newFixedThreadPool(2), settings(), ending(error, ended), 2) {
            @Override
            protected TestTaskBase createTask(int threadId) {
                return new DownloadTestTask(this, getExecutor(), getSuiteConfig(), threadId, new TransferMeasurement(TestType.Download)) {
                    @Override
                    public Measurement runDownload(URL... urls) {
                        if (threadId == 1) {
                            await(firstFailed);
                        }
                        return super.runDownload(urls);
                    }

                    @Override
                    protected void downloadStream(URL url, TransferMeasurement result) {
                        if (threadId == 0) {
                            super.downloadStream(url, result);
                            firstFailed.countDown();
                            await(secondStarted);
                        } else {
                            secondStarted.countDown();
                        }
                    }
                };
            }
        };
        // nothing listens on port 1, so the first thread's download fails
        test.start(new URL("http://127.0.0.1:1/random4000x4000.jpg"));
        AppRun.waitFor("the test's end", 10000, () -> ended[0]);
        assertNotNull(error[0]);
    }
}
