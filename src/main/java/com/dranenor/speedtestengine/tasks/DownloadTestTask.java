package com.dranenor.speedtestengine.tasks;

import android.os.SystemClock;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.Measurement;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.TransferMeasurement;
import com.dranenor.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

/**
 * One download thread of a DownloadTest. It reads until EOF, cancellation, done, or the
 * getMaxBytes byte cap, recording progress samples along the way.
 */
public class DownloadTestTask extends TestTaskBase {
    /**
     * Connection timeout in milliseconds.
     */
    private int timeoutMillis = 10000;

    final DownloadTest parent;

    public DownloadTestTask(DownloadTest parent_, ExecutorService executor, TestSettings suiteConfig, int id,
                            TransferMeasurement result) {
        super(parent_, executor, suiteConfig, id, result);
        parent = parent_;
        // The parent's timeout replaces the 10000 ms default. It serves as the connect and read
        // timeout and as the time budget in progressFor.
        timeoutMillis = parent_.getTimeoutMillis();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return runDownload((URL[])objects);
    }

    /**
     * Begin the test task.
     *
     * @param downloadUrls is the URL of the server hosting the data to download.
     * @return the transfer measurement that holds the download progress and samples.
     */
    public Measurement runDownload(URL... downloadUrls) {
        TransferMeasurement result = (TransferMeasurement)getResult();
        // Only the first URL is used. An empty array throws here, outside the try block.
        URL ourUrl = downloadUrls[0];
        if (parent.getSuiteConfig().isAppendRandomUrl()) {
            ourUrl = buildUrl(ourUrl);
        }

        try {
            // re-initialize the test error
            parent.setError(TestError.DEFAULT);

            setStartTime(SystemClock.uptimeMillis());
            downloadStream(ourUrl, result);
        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("DownloadTestTask", "Failed", e);
            TestError error = new TestError(DownloadTest.DOWNLOAD_ERROR, ErrorCode.TEST_RUN);
            error.setException(e);
            parent.setError(error);
        }

        // The outcome is read from the parent's error, because downloadStream reports failures
        // only through parent.setError.
        if (parent.getError() == TestError.DEFAULT) {
            result.setActive(true);
            parent.markSucceeded();
        }
        else {
            // indicate that this test failed to produce results
            result.setActive(false);
            // indicate to other threads that the test failed
            parent.markFailed(parent.getError());
        }

        // flag that this thread has completed the test
        setDone(true);

        return result;
    }

    protected void downloadStream(URL ourUrl, TransferMeasurement result) {
        BufferedInputStream in = null;
        int    totalBytesRead  = 0;
        long   now             = 0;
        long   lastTime;
        long   timeDelta       = 150;
        String serverResponse  = null;

        try {
            // 256 KiB read buffer, the same size as the BufferedInputStream buffer.
            byte[] buf = new byte[262144];

            URLConnection conn = ourUrl.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            // Requests an unencoded body, so bytes read equal bytes sent by the server.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Earlier samples are cleared before connecting, so the first publishProgress reports
            // an empty measurement.
            result.resetSamples();
            result.reset();

            publishProgress();
            // The server header is read before the body, so the error handlers below can attach it
            // as the message.
            serverResponse = TransferTask.getServerHeader(conn);
            in = new BufferedInputStream(conn.getInputStream(), 262144);
            lastTime       = SystemClock.uptimeMillis();

            boolean eof = false;
            int     bytesRead;
            while(!eof && !isCancelled() && !isDone()) {
                // enforce maximum download bytes
                if (totalBytesRead >= parent.getMaxBytes()) {
                    break;
                }

                bytesRead = in.read(buf);
                if (bytesRead == -1) {
                    // EOF produced
                    eof = true;
                }
                else {
                    totalBytesRead += bytesRead;
                }

                now = SystemClock.uptimeMillis();
                if (bytesRead == 0 && lastTime > 0 && (now < (lastTime + 200))) {
                    // nothing was read shortly after the last update; keep reading
                } else if (now > (lastTime + timeDelta)) {
                    // report progress at most every timeDelta milliseconds
                    result.addValue(progressFor(totalBytesRead));
                    result.addSingleSample(totalBytesRead);
                    publishProgress();
                    lastTime = now;
                    // The first report comes after more than 150 ms, and every later one after
                    // more than 30 ms.
                    timeDelta = 30;
                }
            }
            SpeedTestEngine.getInstance().getLogger().verbose("DownloadTestTask", "totalBytesRead: " + totalBytesRead);
            in.close();
        } catch (IOException e) {
            // IO failures get TEST_RUN_IO and any other exception gets TEST_RUN. Both attach the
            // server header if one was read.
            SpeedTestEngine.getInstance().getLogger().errorWithCause("DownloadTestTask", "Download test IO failed", e);
            TestError error = new TestError(DownloadTest.DOWNLOAD_ERROR, ErrorCode.TEST_RUN_IO);
            error.setException(e);
            if (serverResponse != null) {
                error.setMessage(serverResponse);
            }
            parent.setError(error);
        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("DownloadTestTask", "Download test failed", e);
            TestError error = new TestError(DownloadTest.DOWNLOAD_ERROR, ErrorCode.TEST_RUN);
            error.setException(e);
            if (serverResponse != null) {
                error.setMessage(serverResponse);
            }
            parent.setError(error);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Progress is the larger of the byte fraction and the time fraction. With a 10000 ms timeout,
     * 4000 ms elapsed and a quarter of the cap read gives 0.4. Reaching 1.0 by time marks the
     * thread done, which ends the read loop.
     */
    protected float progressFor(int totalBytesRead) {
        double totalProgress = (double)totalBytesRead / (double)parent.getMaxBytes();
        double timeProgress = (double)(int)(SystemClock.uptimeMillis() - getStartTime()) / (double)timeoutMillis;
        if (timeProgress >= 1.0) {
            // If we've timed out then we need to flag the thread as being done
            setDone(true);
        }
        return (float)Math.max(totalProgress, timeProgress);
    }

    @Override
    protected String getTaskName() {
        return "DownloadTestTask";
    }
}
