package com.dranenor.speedtestengine.tasks;

import android.os.SystemClock;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.speedtestengine.LatencyMeasurement;
import com.dranenor.speedtestengine.Measurement;
import com.dranenor.speedtestengine.SpeedTestEngine;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

/**
 * Runs the latency pings of a LatencyTest.
 * <p/>
 */
class LatencyTestTask extends TestWorker {

    /**
     * Connect timeout in milliseconds.
     */
    private int connectTimeout = 10 * 1000;
    /**
     * Read timeout in milliseconds.
     */
    private int readTimeout = 10 * 1000;

    /**
     * Holds the server header from the latest ping, so a failure can report it in the error
     * message.
     */
    private String serverHeader = null;

    final LatencyTest parent;

    public LatencyTestTask(LatencyTest parent_, ExecutorService executor, int taskId,
                           LatencyMeasurement result) {
        super(parent_, executor, taskId, result);
        parent = parent_;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return runPing((URL[])objects);
    }

    /**
     * Sets the connect timeout, should only be called before the test is run!
     * <p/>
     * Sets the connect timeout for the latency tests. The default it 10sec.
     *
     * @param timeout - timeout in millis
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    /**
     * Sets the read timeout, should only be called before the test is run.
     *
     * @param timeout - timeout in millis
     */
    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * Performs one request and returns the time it took in milliseconds.
     *
     * @param url        pass as parameter.
     * @param timeout    pass as parameter.
     * @param readTimeout pass as parameter.
     * @return totalTime
     */
    private int pingOnce(URL url, int timeout, int readTimeout) throws IOException {
        int i;
        int totalTime = 0;

        // Every ping passes through buildUrl, whereas DownloadTestTask does so only when the
        // feature flag is on.
        url = buildUrl(url);

        if (SpeedTestEngine.getInstance().isDebug()) {
            SpeedTestEngine.getInstance().getLogger().verbose("LatencyTestTask", String.format("Latency URL: %s", url.toString()));
        }
        URLConnection urlConn = url.openConnection();
        urlConn.setUseCaches(false);
        urlConn.setDoInput(true);
        urlConn.setDoOutput(false);
        urlConn.setConnectTimeout(timeout);
        urlConn.setReadTimeout(readTimeout);
        urlConn.setRequestProperty("Accept-Encoding", "identity");

        // Timing covers everything from here through reading the whole body and closing the
        // stream.
        long timerStart = SystemClock.uptimeMillis();

        serverHeader = TransferTask.getServerHeader(urlConn);
        BufferedInputStream s = new BufferedInputStream(urlConn.getInputStream(), 1024);
        // The body is drained byte by byte. The count kept here is replaced by the elapsed time
        // below.
        try {
            while ((i = s.read()) != -1) {
                ++totalTime;
            }
        } finally {
            s.close();
        }

        totalTime = (int)(SystemClock.uptimeMillis() - timerStart);
        return totalTime;
    }

    /**
     * Begin the test task.
     *
     * @param latencyUrl is the URL of the server to test latency with.
     * @return the latency measurement.
     */
    public Measurement runPing(URL... latencyUrl) {
        LatencyMeasurement latencyResult = (LatencyMeasurement)getResult();
        int pingTime;
        int totalTime = 0;
        int pings = 0;
        boolean success = true;
        boolean first_load = true; // the first ping is not counted
        setDone(false);

        try {
            setStartTime(SystemClock.elapsedRealtime());
            // Makes pingCount + 1 requests and discards the first. A pingCount of 5 means 6
            // requests and 5 samples.
            for (int i = 0; i < parent.pingCount + 1; i++) {
                pingTime = pingOnce(latencyUrl[0], connectTimeout, readTimeout);
                if (first_load) {
                    first_load = false;
                    continue;
                }
                totalTime += pingTime;
                pings++;
                if (SpeedTestEngine.getInstance().isDebug()) {
                    SpeedTestEngine.getInstance().getLogger().verbose("LatencyTestTask", "Ping: " + pingTime);
                }
                latencyResult.addValue(parent.pingProgress(i));
                latencyResult.addSample(pingTime);
                publishProgress();
            }
        } catch (IOException e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("LatencyTestTask", e.getMessage(), e);
            TestError error = new TestError(LatencyTest.LATENCY_ERROR, ErrorCode.TEST_RUN_IO);
            error.setException(e);
            if (serverHeader != null) {
                error.setMessage(serverHeader);
            }
            parent.setError(error);
            success = false;
        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("LatencyTestTask", e.getMessage(), e);
            TestError error = new TestError(LatencyTest.LATENCY_ERROR, ErrorCode.TEST_RUN);
            error.setException(e);
            if (serverHeader != null) {
                error.setMessage(serverHeader);
            }
            parent.setError(error);
            success = false;
        }

        // mark test is done
        setDone(true);

        if (SpeedTestEngine.getInstance().isDebug()) {
            SpeedTestEngine.getInstance().getLogger().verbose("LatencyTestTask", "ping done");
        }

        // Needs at least one kept ping. The final sample is the integer mean, e.g. 45 + 50 + 52 =
        // 147 over 3 gives 49. It is added after the individual samples, with progress 1.0.
        if (success && pings > 0) {
            // Indicate we have a result from the test
            parent.markSucceeded();
            // Results successful
            latencyResult.setActive(true);
            // Set result
            latencyResult.addSample(totalTime / pings);
            latencyResult.addValue(1.0f);
        } else {
            latencyResult.setActive(false);
            parent.markFailed(parent.getError());
        }

        return latencyResult;
    }

    @Override
    protected String getTaskName() {
        return "LatencyTestTask";
    }
}
