/*
 * Listener for the HTTP task that posts a speed test result. onComplete parses the response body
 * into a result id, saves postedResult under it and copies the id onto the handler's current
 * result when that is still nextResult. onFailed logs the cause with the HTTP status code and
 * records an upload error. Cancellation does nothing at all.
 */
package com.dranenor.speedtestengine;

import com.dranenor.zwanooutils.HttpTask;
import com.dranenor.zwanooutils.HttpTaskListener;

/**
 * Handles the reply to a result post: stores the posted result in the local db with the id the
 * server returned, and counts post success or failure.
 */
class ServerPostCallback implements HttpTaskListener {
    final SpeedTestHandler handler;
    final HttpTask client;
    final SpeedTestResult postedResult;
    final SpeedTestResult nextResult;

    ServerPostCallback(
            SpeedTestHandler handler, HttpTask client, SpeedTestResult postedResult, SpeedTestResult nextResult) {

        this.handler = handler;
        this.client = client;
        this.postedResult = postedResult;
        this.nextResult = nextResult;
    }

    @Override
    public void onComplete(HttpTask task, String result) {
        if (handler.debugLogging) {
            SpeedTestEngine.getInstance().getLogger()
                    .verbose("SpeedTestHandler", String.format("Posting result complete. Adding to local db: %s", result));
        }
        String response;
        // Stays 0 when the body is null, empty or not a number, and the result is still stored
        // with id 0.
        long resultId = 0;

        try {
            response = client.getResponseBody();
            if (response != null && response.length() > 0) {
                // Parsed as an int after trimming, so "4521\n" gives 4521, while an id beyond int
                // range throws and leaves 0.
                resultId = Integer.parseInt(response.trim());
            }
        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger()
                    .warn("SpeedTestHandler",
                            String.format("Bad response from server for result post. Error: %s and Response: %s",
                                    e.getMessage(), result));

        }

        postedResult.setResultId(resultId);
        handler.insertTestResultInDb(postedResult);

        // Reference comparison: the id is copied only if the handler's current result is the same
        // object passed in as nextResult.
        if (handler.testResult == nextResult) {
            handler.testResult.setResultId(resultId);
        }
        // Counted as a success even when no id could be parsed.
        handler.statsRecorder.onUploadOk();
    }

    @Override
    public void onFailed(HttpTask task, Throwable cause) {
        if (cause != null) {
            SpeedTestEngine.getInstance().getLogger()
                    .errorWithCause("SpeedTestHandler", String.format("Http %s error: %d", cause.getMessage(), client.getStatusCode()), cause);
        } else {
            SpeedTestEngine.getInstance().getLogger()
                    .warn("SpeedTestHandler", "Http Async Task Failed: unknown reason");
        }

        handler.statsRecorder.onUploadError();
    }

    @Override
    public void onCancelled(HttpTask task) {

    }
}
