/*
 * Exercises engine pieces outside a full app run: SuiteRunnerV2's completion timing, a two-thread
 * DownloadTest ordered with latches, an UploadTestTask against a raw socket server, LatencyTest's
 * progress values, and ServerSelector with a null entry. Listeners write into one-element arrays,
 * because the anonymous classes can only capture effectively final locals. Where the work runs on
 * other threads, the tests poll those arrays through AppRun.waitFor.
 */
package com.dranenor.speedtestengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.config.TestSuiteConfig;
import com.dranenor.speedtestengine.tasks.DownloadTest;
import com.dranenor.speedtestengine.tasks.DownloadTestTask;
import com.dranenor.speedtestengine.tasks.LatencyTest;
import com.dranenor.speedtestengine.tasks.UploadTest;
import com.dranenor.speedtestengine.tasks.TestTaskBase;
import com.dranenor.speedtestengine.tasks.UploadTestTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import replacement.SpeedTestServer;

/**
 * The pieces of a run: the HTTP suite runner, its test tasks and the server selector.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRunTest {

    @Test
    public void aTransferTestsCompletionReadingCountsItsTimeFromTheTestsStart() {
        Server server = new Server(1, "http://127.0.0.1:1/speedtest/upload.php", 0, 0, "City", "Sponsor");
        SuiteRunnerV2 runner = new SuiteRunnerV2(null, settings(), server);
        Reading[] completed = new Reading[1];
        runner.addListener(new TestEventListener() {
            public void onFinished() {}
            public void onTestStart(TestType type) {}
            public void onTestUpdate(TestType type, Reading reading) {}
            public void onTestFailed(TestType type, TestError error) {}
            public void onTestComplete(TestType type, Reading reading) {
                completed[0] = reading;
            }
        });
        runner.getTests();
        // start is read just before onStarted. A reading timed from the test's start therefore
        // shows no more milliseconds than have passed since, while one timed from an earlier point
        // could exceed it.
        long start = System.nanoTime();
        runner.onStarted();
        runner.onResult(new TransferMeasurement(TestType.Download));
        assertTrue(completed[0].getElapsedMillis() <= (System.nanoTime() - start) / 1000000);
    }

    private static TestSettings settings() {
        return TestSuiteConfig.createDefault().getSuiteConfig();
    }

    private static void await(CountDownLatch latch) {
        // Turning an interrupt into an AssertionError lets the overrides below wait without
        // declaring InterruptedException.
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Hears how a test task ends: error[0] is its error, or null when it succeeded. */
    private static SpeedTestListener ending(TestError[] error, boolean[] ended) {
        return new SpeedTestListener() {
            public void onStarted() {}
            public void onResults(Measurement... results) {}
            public void onResult(Measurement result) {
                // A result means the task ended without an error, so error[0] stays null.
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
        // The latches force the order. Thread 0 downloads and fails, signals firstFailed, then
        // holds until thread 1 has begun. Thread 1 waits for that failure before its download
        // starts.
        CountDownLatch firstFailed = new CountDownLatch(1);
        CountDownLatch secondStarted = new CountDownLatch(1);
        TestError[] error = new TestError[1];
        boolean[] ended = new boolean[1];
        // A fixed pool of two lets both tasks run at once. The latches need this, because thread 0
        // blocks until thread 1 starts.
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
                            // Thread 1 only signals that it started and downloads nothing.
                            secondStarted.countDown();
                        }
                    }
                };
            }
        };
        // nothing listens on port 1, so the first thread's download fails
        test.start(new URL("http://127.0.0.1:1/random4000x4000.jpg"));
        AppRun.waitFor("the test's end", 10000, () -> ended[0]);
        // The test still ends with an error, so the thread started after the failure does not hide
        // it.
        assertNotNull(error[0]);
    }

    @Test
    public void anUploadThatReconnectsKeepsTheWarmUpOutOfItsSamples() throws Exception {
        // Port 0 lets the system pick a free port.
        ServerSocket listener = new ServerSocket(0);
        // answers each whole request once the clock is past the warm-up, and closes its connection
        Thread server = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = listener.accept()) {
                        InputStream in = socket.getInputStream();
                        // Reads byte by byte, keeping the last four in an int, until they form the
                        // blank line that ends the request headers.
                        for (int last = 0; last != 0x0d0a0d0a; ) {
                            last = (last << 8) | in.read();
                        }
                        // A request whose body ends before 100000 bytes stops the server thread,
                        // which is how the final, cut-off request ends it.
                        if (in.readNBytes(100000).length < 100000) {
                            return;
                        }
                        Thread.sleep(50);
                        // Advancing Robolectric's clock moves the task's time forward without real
                        // waiting, so the next request falls after the warm-up.
                        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                }
            } catch (Exception e) {
                // the listener was closed
            }
        });
        server.start();
        List<Integer> samples = new ArrayList<Integer>();
        UploadTest upload = new UploadTest(null, settings(), ending(new TestError[1], new boolean[1]), 1);
        UploadTestTask task = new UploadTestTask(upload, null, settings(), 0, new TransferMeasurement(TestType.Upload)) {
            @Override
            public void publishProgress() {
                // Each call records the task's byte sum. The second call marks the task done, so
                // the upload stops after two samples.
                samples.add(((TransferMeasurement) getResult()).sum());
                setDone(samples.size() == 2);
            }
        };
        // performUpload runs on this thread. The join then gives the server up to 5 seconds to
        // return. Closing the listener afterwards ends any accept still waiting.
        task.performUpload(new URL("http://127.0.0.1:" + listener.getLocalPort() + "/upload.php"));
        server.join(5000);
        listener.close();
        // the first request went out in the warm-up; the sample counts the second's bytes only
        assertTrue(samples.toString(), samples.get(1) < 100000);
    }

    @Test
    public void latencyProgressRunsFromTheFirstKeptPingToOne() throws Exception {
        SpeedTestServer server = new SpeedTestServer().start();
        List<Float> progress = new ArrayList<Float>();
        boolean[] ended = new boolean[1];
        LatencyTest test = new LatencyTest(Executors.newSingleThreadExecutor(), settings(), ending(new TestError[1], ended)) {
            @Override
            protected float pingProgress(int progressMade) {
                progress.add(super.pingProgress(progressMade));
                return progress.get(progress.size() - 1);
            }
        };
        test.setPingCount(5);
        // latency.txt resolves against the first test server's URL, replacing its last path
        // segment.
        test.start(new URL(new URL(server.testServers.get(0).getUrl()), "latency.txt"));
        AppRun.waitFor("the pings", 10000, () -> ended[0]);
        server.stop();
        // With five pings, progress rises by a fifth per kept ping: 1/5 = 0.2 up to 5/5 = 1.0.
        assertEquals(List.of(0.2f, 0.4f, 0.6f, 0.8f, 1.0f), progress);
    }

    @Test
    public void aNullServerEntryIsPassedOverAndTheSelectionStillEnds() {
        TestSuiteConfig config = TestSuiteConfig.createDefault();
        config.setRounds(1);
        // One round over a list holding only a null server: the selector has to skip the entry and
        // still report that no server was found.
        ServerSelector selector = new ServerSelector(null, null, config, Arrays.asList((Server) null));
        boolean[] noServer = new boolean[1];
        selector.setListener(new ServerSelectorListener() {
            public void onServerSelected(Server server) {}
            public void onNoServerFound() {
                noServer[0] = true;
            }
        });
        selector.start();
        // The flag is checked right after start returns, so with this list the selector reports
        // before start ends.
        assertTrue(noServer[0]);
    }
}
