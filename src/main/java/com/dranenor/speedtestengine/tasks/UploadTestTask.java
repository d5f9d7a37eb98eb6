/*
 * Measures upload throughput by writing HTTP POST requests over a raw socket and sampling how many
 * bytes have gone out over time. performUpload clears the shared test's error, calls uploadData,
 * then marks the test succeeded or failed by whether that error is still the default. uploadData
 * connects or reconnects, writes a prebuilt header ending in "test=", and hands the body writes to
 * sendWhileFillBuffer. It then reads the response and repeats requests until the byte budget is
 * met or the task is cancelled or done. sendWhileFillBuffer passes its counters back through a
 * holder field of the same name, and calculateProgress can end the run once the timeout elapses.
 * The socketReset flag is shared state: resetSocketAndStreams sets it, the connect step clears it,
 * and isSocketConnected reads it.
 */
package com.dranenor.speedtestengine.tasks;

import android.os.SystemClock;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.Measurement;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.TransferMeasurement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class UploadTestTask extends TestTaskBase {

    /**
     * The shared upload test. It supplies the timeout, byte budget, content length and debug flag,
     * and it receives this task's error and its success or failure outcome.
     */
    final UploadTest uploadTest;
    /**
     * Time budget for calculateProgress; the constructor replaces this 10 second default with the
     * test's own timeout.
     */
    private int timeoutMs = 10000;
    /**
     * Used only to tag log lines so output from parallel tasks can be told apart.
     */
    private int threadId = -1;

    /**
     * Connection state for the current run of requests: uploadData opens it and
     * resetSocketAndStreams closes it.
     */
    private Socket socket = null;
    private OutputStream outputStream = null;
    private BufferedReader responseReader = null;

    /**
     * True from the moment resetSocketAndStreams closes the connection until uploadData opens a
     * new one. While it is true, isSocketConnected reports false, and an IOException caught in
     * uploadData is not recorded as a test error.
     */
    private boolean socketReset = false;

    public UploadTestTask(UploadTest uploadTest,
                          ExecutorService executor,
                          TestSettings testSettings,
                          int threadId,
                          TransferMeasurement measurement) {
        super(uploadTest, executor, testSettings, threadId, measurement);
        this.uploadTest = uploadTest;
        this.threadId = threadId;

        // This writes the engine's debug flag into the shared upload test, which every debug branch
        // here reads.
        uploadTest.debug = SpeedTestEngine.getInstance().isDebug();

        // The timeout is read once here, so calculateProgress uses the value the test had when the
        // task was built.
        timeoutMs = uploadTest.getTimeoutMillis();
    }

    @Override
    protected String getTaskName() {
        return "UploadTestTask";
    }

    @Override
    public Object doInBackground(Object... params) {
        // Params are expected to be URLs; performUpload uses only the first one.
        return performUpload((URL[]) params);
    }

    public Measurement performUpload(URL... params) {
        // The same result object is filled with samples by uploadData and returned at the end.
        TransferMeasurement measurement = (TransferMeasurement) getResult();

        URL url = params[0];
        // When the suite config enables it, the URL is passed through buildUrl first; otherwise
        // the given URL is used unchanged.
        URL workingUrl = (uploadTest.getSuiteConfig().isAppendRandomUrl()) ? buildUrl(url) : url;

        try {
            // Resetting the error first is what lets the DEFAULT check below tell whether this run
            // failed, since uploadData records its own failures in the same field.
            uploadTest.setError(TestError.DEFAULT);
            // calculateProgress measures elapsed time from this start value.
            setStartTime(SystemClock.uptimeMillis());

            uploadData(workingUrl, measurement);

            // Closes any keep-alive connection still open after the last request.
            resetSocketAndStreams();

        } catch (Exception e) {
            // uploadData handles its own exceptions, so this handler covers only exceptions thrown
            // by the other steps in this block.
            SpeedTestEngine.getInstance().getLogger().error("UploadTestTask", e.getMessage());
            TestError error = new TestError(UploadTest.UPLOAD_ERROR, ErrorCode.TEST_RUN);
            error.setException(e);
            uploadTest.setError(error);
        }

        // Success means no step replaced the default error. An IOException caught after the socket
        // was already reset leaves the error unchanged, so that case still counts as success.
        if (TestError.DEFAULT.matches(uploadTest.getError())) {
            measurement.setActive(true);
            uploadTest.markSucceeded();

        } else {
            measurement.setActive(false);
            uploadTest.markFailed(uploadTest.getError());
        }

        // Done is set on both paths, so callers polling isDone see the task finish even after a
        // failure.
        setDone(true);
        return measurement;
    }

    /**
     * Sends requests until totalBytes have gone out, the task is cancelled or done, or no
     * connection can be made. Failures are recorded on uploadTest rather than thrown.
     */
    protected void uploadData(URL url, TransferMeasurement measurement) {
        String responseString = null;

        try {
            int bytesSent = 0;
            // totalBytes is the budget across all requests of this task, while contentLength
            // applies to each request and includes the five-byte "test=" prefix.
            int totalBytes = uploadTest.getMaxBytes();
            int contentLength = uploadTest.getContentLength();
            String host = url.getHost();
            int port = url.getPort();
            // URL.getPort returns -1 when the URL gives no port, so that case falls back to HTTP
            // port 80.
            if (port < 0) {
                port = 80;
            }

            // The header is built once and reused unchanged for every request on this task.
            String header = buildRequestHeader(url, contentLength, url.getPath());
            if (uploadTest.debug) {
                SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask", "Upload header:\n" + header);
            }

            // Encode the request header and the payload
            final byte[] headerBytes = header.getBytes("UTF8");
            // The payload block is a repeating ASCII pattern; each body write sends all of it or
            // the leading part that still fits the Content-Length.
            final byte[] data = "abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789".getBytes("UTF8");
            int dataLength = data.length;
            int bytesRead = 0;
            // Collects the bytes written in the first 100 ms; every later sample has them
            // subtracted.
            int warmupBytes = 0;

            long startTime = SystemClock.uptimeMillis();
            // lap marks the start of the current reporting interval.
            long lap = startTime;
            // Clears earlier samples so that only this run's writes are measured.
            measurement.resetSamples();
            measurement.reset();

            publishProgress();

            // Each pass sends one complete request when it can. After a keep-alive response the
            // next pass reuses the socket; otherwise it reconnects first.
            while (
                    !isCancelled() &&
                    !isDone() &&
                    bytesSent < totalBytes
            ) {
                // Check/Connect the socket connection
                if (!isSocketConnected()) {

                    // Clean up borked streams
                    resetSocketAndStreams();
                    // resetSocketAndStreams sets socketReset, so it must be cleared after cleanup
                    // and before connecting, or isSocketConnected would keep returning false for
                    // the new socket.
                    socketReset = false;

                    // Open up a new socket
                    socket = new Socket(host, port);
                    // The send buffer is set right after connecting, before any byte is written on
                    // the new socket.
                    configureSendBuffer();
                    outputStream = socket.getOutputStream();
                    responseReader = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));
                }

                // And bail if we don't have one.
                if (!isSocketConnected()) {
                    // Leaves without recording an error, so performUpload can still report
                    // success.
                    return;
                }

                // Write the header
                SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                        threadId + " Sending new request header");
                // The header bytes already end with the body's "test=" prefix, which is why those
                // five bytes are counted just below.
                outputStream.write(headerBytes);
                outputStream.flush();
                bytesSent += "test=".length();
                bytesRead += "test=".length();
                {
                    // writeCount starts at 5, so the body loop writes only contentLength - 5 more
                    // bytes; with contentLength 10 it makes a single 5-byte write.
                    final int writeCount = 0 + "test=".length();  // The "test=" prefix of the body counts toward Content-Length

                    // Counters are passed by value; their updated values come back through the
                    // holder field and must be copied out straight after the call.
                    sendWhileFillBuffer(
                            writeCount,
                            bytesRead,
                            bytesSent,
                            contentLength,
                            lap,
                            startTime,
                            measurement,
                            data,
                            dataLength,
                            warmupBytes);

                    // Without these copies the next request would restart from the counters of
                    // before this body was written.
                    bytesSent = sendWhileFillBuffer.bytesSent;
                    bytesRead = sendWhileFillBuffer.bytesRead;
                    warmupBytes = sendWhileFillBuffer.warmupBytes;
                    lap = sendWhileFillBuffer.lap;
                }

                // The response is read only when the whole body went out. If the body loop stopped
                // early because the task was cancelled, done or disconnected, the outer loop
                // re-checks its conditions instead.
                if (sendWhileFillBuffer.writeCount == contentLength) {
                    // Read the response
                    int contentLengthInt = 0;
                    boolean chunked = false;
                    // Defaults to true, so the connection is closed after each response unless the
                    // server sends exactly "Connection: keep-alive".
                    boolean connectionClose = true;
                    String line = null;
                    responseString = "";

                    // Read the response headers..
                    while ((line = responseReader.readLine()) != null) {
                        // The collected header text is attached to the error message if the run
                        // later fails.
                        responseString = responseString + line + "\n";
                        // A blank line ends the header block.
                        if (line.trim().length() == 0)
                            break;

                        // Get the Content-Length.
                        if (line.toLowerCase().startsWith("content-length: ")) {
                            String contentLengthString =
                                    line.substring("content-length: ".length()).trim();
                            try {
                                // An unparsable value leaves contentLengthInt unchanged.
                                contentLengthInt = Integer.parseInt(contentLengthString);
                            } catch (NumberFormatException e) {
                            }
                        }

                        // Check for chunked transfer-encoding
                        if (line.toLowerCase().trim().equals("transfer-encoding: chunked")) {
                            chunked = true;
                        }

                        // Check for keep-alive connection header
                        if (line.toLowerCase().trim().equals("connection: keep-alive")) {
                            connectionClose = false;
                        }

                        if (uploadTest.debug) {
                            SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                                    "HTTP Response: " + line);
                        }
                    }

                    // A positive Content-Length takes precedence over chunked encoding when a
                    // response sends both.
                    if (contentLengthInt > 0) {
                        // The body is kept only in debug mode; otherwise readResponseBody reads
                        // and discards it.
                        StringBuffer responseBody = uploadTest.debug ? new StringBuffer() : null;
                        readResponseBody(contentLengthInt, responseBody);

                        if (uploadTest.debug) {
                            SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                                    "HTTP Response Body is " + contentLengthInt + " bytes");
                            SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                                    "HTTP Response: " + responseBody);
                        }
                    } else if (chunked) {
                        // Starts from contentLengthInt, which is 0 or less on this branch; a size
                        // line that fails to parse reuses the previous size.
                        int chunkSize = contentLengthInt;
                        StringBuffer responseBuffer = new StringBuffer();
                        while ((line = responseReader.readLine()) != null) {
                            try {
                                // Chunk sizes are hexadecimal: "1a" gives 26.
                                chunkSize = Integer.parseInt(line.trim(), 16);
                            } catch (NumberFormatException e) {
                            }
                            readResponseBody(chunkSize, responseBuffer);
                            // Consumes the line break that follows each chunk's data.
                            responseReader.readLine();
                            // A zero-size chunk ends the body.
                            if (chunkSize == 0) {
                                break;
                            }
                        }

                        if (uploadTest.debug) {
                            SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                                    "HTTP Response Body is chunked");
                            SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                                    "HTTP Response: " + responseBuffer);
                        }
                    }


                    // Closing here makes the next pass of the outer loop open a fresh connection.
                    if (connectionClose) {
                        resetSocketAndStreams();
                    }
                }
            }

        } catch (IOException e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("UploadTestTask",
                    String.format("Upload test IO failed: %s  threadId=%d",
                            socketReset ? "reset" : "not-reset",
                            threadId), e);

            // An IO failure after the socket was reset records no error. Otherwise the run fails
            // with TEST_RUN_IO, and any header text already read becomes the message.
            if (!socketReset) {
                TestError error = new TestError(UploadTest.UPLOAD_ERROR,
                        ErrorCode.TEST_RUN_IO);
                error.setException(e);
                if (responseString != null) {
                    error.setMessage(responseString);
                }
                uploadTest.setError(error);
            }
            // Makes sure the connection is closed after an IO failure.
            resetSocketAndStreams();

        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("UploadTestTask",
                    String.format("Upload test failed: %s  threadId=%d",
                            socketReset ? "reset" : "not-reset",
                            threadId), e);

            // Any other exception always records a TEST_RUN error, whatever the reset state.
            TestError error = new TestError(UploadTest.UPLOAD_ERROR,
                    ErrorCode.TEST_RUN);
            error.setException(e);
            if (responseString != null) {
                error.setMessage(responseString);
            }
            uploadTest.setError(error);
        }
    }

    /**
     * The port appears in the Host header only when it is explicit and not 80: port 8080 gives
     * "host:8080", while -1 or 80 give just the host. Locale.US keeps the digits ASCII. The header
     * ends with "test=", so the Content-Length value covers that prefix too.
     */
    private String buildRequestHeader(URL url, int contentLength, String path) {
        return String.format(
                Locale.US,
                "POST %s HTTP/1.1\r\n" +
                        "Host: %s%s\r\n" +
                        "User-Agent: AndroidSpeedtest\r\n" +
                        "Content-Length: %d\r\n" +
                        "Content-Type: application/x-www-form-urlencoded\r\n" +
                        "\r\n" +
                        "test=",
                path,
                url.getHost(),
                (url.getPort() != 80 && url.getPort() != -1) ? String.format(Locale.US, ":%d", url.getPort()) : "",
                contentLength);
    }

    /**
     * Reads up to length chars in pieces of at most 8192. Length 20000 reads 8192, 8192, then
     * 3616; length 0 or less reads nothing. It stops early at end of stream, and a null sink
     * discards the data.
     */
    private void readResponseBody(int length, StringBuffer sink) throws IOException {
        char[] buffer = new char[Math.min(Math.max(length, 0), 8192)];
        int remaining = length;
        while (remaining > 0) {
            int count = responseReader.read(buffer, 0, Math.min(remaining, buffer.length));
            if (count < 0) {
                break;
            }
            if (sink != null) {
                sink.append(buffer, 0, count);
            }
            remaining -= count;
        }
    }

    /**
     * An engine-wide size other than -1 is applied as is; otherwise the socket's current buffer is
     * enlarged.
     */
    private void configureSendBuffer() throws SocketException {
        // Change buffer size settings
        int sendBufferSize = SpeedTestEngine.getInstance().getSendBufferSize();
        // A size other than -1 is used directly as the send buffer size in bytes.
        if (sendBufferSize != -1) {
            socket.setSendBufferSize(sendBufferSize);
            if (uploadTest.debug) {
                SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask", "using calculate send buffer size" + sendBufferSize);
            }

        } else {
            // Doubles the current size, capped at 400 KiB: 65536 becomes 131072, and 300000
            // becomes 409600.
            int old = socket.getSendBufferSize();
            int newsize = Math.min(400 * 1024, 2 * old);

            socket.setSendBufferSize(newsize);
            if (uploadTest.debug) {
                SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask", "old buffer size: " + old + "  new buffer size: " + newsize);
            }
        }
    }

    /**
     * Socket.isConnected stays true once a socket has connected, even after close, so the
     * socketReset flag is what marks a closed connection here.
     */
    private boolean isSocketConnected() {
        return !socketReset && socket != null && socket.isConnected();
    }

    /**
     * Runs at most once per connection: after the flag is set, later calls do nothing until
     * uploadData clears it on reconnect. Any exception thrown while closing is ignored.
     */
    private void resetSocketAndStreams() {
        try {
            if (!socketReset) {
                if (uploadTest.debug) {
                    SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                            "resetSocketAndStreams");
                }

                // The flag is set before closing, so even if a close throws, the connection still
                // counts as reset.
                socketReset = true;
                if (outputStream != null) {
                    outputStream.close();
                }

                if (responseReader != null) {
                    responseReader.close();
                }

                if (socket != null && !socket.isClosed()) {
                    socket.close();
                    socket = null;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Carries the updated counters back from sendWhileFillBuffer, since the method gets its
     * counters by value.
     */
    private SendWhileFillBuffer sendWhileFillBuffer =
            new SendWhileFillBuffer();

    /**
     * Fields mirror the method's parameters of the same names and hold their values from the end
     * of the last call.
     */
    private class SendWhileFillBuffer {
        int writeCount;
        int bytesSent;
        int bytesRead;
        int warmupBytes;
        long lap;
    }

    /**
     * Writes the request body until writeCount reaches contentLength or the task stops, taking a
     * throughput sample at most every 30 ms after the 100 ms warm-up.
     */
    private void sendWhileFillBuffer(
            int writeCount,
            int bytesRead,
            int bytesSent,
            int contentLength,
            long lap,
            long startTime,
            TransferMeasurement measurement,
            final byte[] data,
            int dataLength,
            int warmupBytes) throws IOException {

        while (
                !isCancelled() &&
                !isDone() &&
                writeCount < contentLength &&
                isSocketConnected()
        ) {
            // Write the data in chunks
            int writeLength = Math.min(contentLength - writeCount, dataLength);
            outputStream.write(data, 0, writeLength);
            outputStream.flush();

            long now = SystemClock.uptimeMillis();
            writeCount += writeLength;
            bytesSent += writeLength;
            // bytesSent is cumulative across requests, while bytesRead counts bytes since the last
            // report and is reset at each report.
            bytesRead += writeLength;

            // Bytes sent in the first 100 ms are not measured
            if (now - startTime < 100L) {
                // Warm-up bytes still count toward bytesSent and progress; they are left out only
                // of the samples.
                warmupBytes += writeLength;

                // Report at most every 30 ms
            } else if (now > lap + 30) {
                // calculateProgress may set done, which ends this loop and the outer loop in
                // uploadData.
                float progress = calculateProgress(bytesSent);
                measurement.addSingleSample(bytesSent - warmupBytes);
                measurement.addValue(progress);

                if (uploadTest.debug) {
                    // bytesRead equals bytesSent only at the first report, before any reset, so
                    // the warm-up total is logged once.
                    if (bytesRead == bytesSent) {
                        SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                                threadId + " " +
                                        warmupBytes + " SKIPPED");
                    }

                    SpeedTestEngine.getInstance().getLogger().verbose("UploadTestTask",
                            threadId + " " +
                                    bytesSent + " " +
                                    bytesRead + "  " +
                                    (now - lap)
                    );
                }

                // Report progress
                publishProgress();
                // Starts the next interval's byte count from zero.
                bytesRead = 0;

                // Start a new reporting interval
                lap = now;
            }
        }

        // Written last so the caller sees the values as they were when the loop ended.
        this.sendWhileFillBuffer.writeCount = writeCount;
        this.sendWhileFillBuffer.bytesSent = bytesSent;
        this.sendWhileFillBuffer.bytesRead = bytesRead;
        this.sendWhileFillBuffer.warmupBytes = warmupBytes;
        this.sendWhileFillBuffer.lap = lap;
    }

    // If a test sends messages too slowly we use time as a measure of completion
    protected float calculateProgress(int numBytesSent) {
        // Returns the larger of the byte fraction and the time fraction. With a budget of 10000000
        // bytes, 2500000 sent and 6000 of 10000 ms gone, it returns 0.6.
        double progressBytes = (double) numBytesSent / (double) uploadTest.getMaxBytes();
        // The elapsed milliseconds are cast to int before being divided by the timeout.
        double progressTime = (double) ((int) (SystemClock.uptimeMillis() - getStartTime())) / (double) timeoutMs;
        // Once the timeout has passed, done is set, which stops both write loops however many
        // bytes have been sent.
        if (progressTime >= 1.0) {
            setDone(true);
        }

        return (float) Math.max(progressBytes, progressTime);
    }
}
