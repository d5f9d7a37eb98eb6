/*
 * Creates the task runners, tasks, URLs and connections that the tracker and HttpRequestTask use,
 * through instance methods rather than direct construction.
 */
package com.weldelio.zdbbmobiletracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.concurrent.Executor;

public class RequestFactory {

    public <I, O> TaskRunner<I, O> createRunner(Executor executor, TaskCallback<I, O> task) {
        TaskAdapter<I, O> adapter = new TaskAdapter<>(task);
        return new TaskRunner<>(executor, adapter);
    }

    public HttpRequestTask createHttpTask(OptOutTracker tracker, RequestFactory factory, DeviceIdProvider provider) {
        // A null tracker fails at once with NullPointerException, since the task later calls back
        // into it; factory and provider are not checked.
        return new HttpRequestTask(Objects.requireNonNull(tracker), factory, provider);
    }

    public TrackingStateTask createStateTask(OptOutTracker tracker) {
        return new TrackingStateTask(Objects.requireNonNull(tracker));
    }

    public URL createUrl(String url) throws MalformedURLException {
        return new URL(url);
    }

    public URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
