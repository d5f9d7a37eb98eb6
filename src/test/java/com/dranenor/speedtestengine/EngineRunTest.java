package com.dranenor.speedtestengine;

import static org.junit.Assert.assertTrue;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.config.TestSuiteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
