/*
 * Wraps one BackgroundTask per worker and serves as its callback, turning lifecycle events into
 * calls on the parent TransferTask. onStart becomes workerStarted, onProgress becomes
 * onWorkerUpdate and onResult becomes workerFinished. onFinish becomes onWorkerCancelled, but only
 * after cancel was called. Subclasses supply the background work and getTaskName, and done,
 * cancelled and startTime are volatile so that a value written on one thread is seen on the other.
 */
package com.dranenor.speedtestengine.tasks;

import com.dranenor.speedtestengine.Measurement;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * One thread of a TransferTask. It runs doInBackground on the executor through a BackgroundTask
 * and reports its start, progress, end and cancellation to the parent on the main thread.
 */
public abstract class TestWorker implements TaskListener<Object, Object, Object> {
    /**
     * Shared by all workers; java.util.Random is thread-safe, so concurrent buildUrl calls need no
     * lock.
     */
    private static final Random random = new Random();

    private final TransferTask parent;
    private final ExecutorService executor;
    private final int id;
    private final Measurement result;
    private BackgroundTask<Object, Object, Object> task;
    private volatile boolean done = false;
    private volatile boolean cancelled = false;
    private volatile long startTime;

    public TestWorker(TransferTask parent, ExecutorService executor, int id, Measurement result) {
        this.parent = parent;
        this.executor = executor;
        this.id = id;
        this.result = result;
    }

    /**
     * start must come before publishProgress, because publishProgress dereferences task.
     */
    void start(URL url) {
        task = new BackgroundTask<Object, Object, Object>(executor);
        task.setCallback(this);
        // The array is handed on as it is, so doInBackground receives a URL[].
        task.execute((Object[]) new URL[]{url});
    }

    /**
     * Sets cancelled before cancelling the task, so that onFinish, which checks the flag, reports
     * the cancellation. Calling this before start only sets the flag.
     */
    void cancel(boolean mayInterrupt) {
        cancelled = true;
        if (task != null) {
            task.cancel(mayInterrupt);
        }
    }

    public Measurement getResult() {
        return result;
    }

    public int getId() {
        return id;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Reports the current state of the result to the parent.
     */
    public void publishProgress() {
        task.publishProgress();
    }

    /**
     * Appends a random query value, so that no cache between here and the server answers.
     */
    public URL buildUrl(URL url) {
        String separator = url.getQuery() == null ? "?" : "&";
        try {
            return new URL(url.toString() + separator + "x=" + Math.abs(random.nextLong()));
        } catch (MalformedURLException e) {
            return url;
        }
    }

    protected abstract String getTaskName();

    @Override
    public void onStart() {
        parent.workerStarted(this);
    }

    @Override
    public void onProgress(Object... progress) {
        parent.onWorkerUpdate(this);
    }

    @Override
    public void onResult(Object result) {
        parent.workerFinished(this);
    }

    @Override
    public void onFinish() {
        if (cancelled) {
            parent.onWorkerCancelled(this);
        }
    }
}
