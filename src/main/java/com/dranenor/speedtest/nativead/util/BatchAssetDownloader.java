package com.dranenor.speedtest.nativead.util;

import android.util.Log;

import com.dranenor.framework.Listener;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Downloads multiple assets at the same time. Optionally notifies a listener
 * when all tasks are completed. The policy on failure is that the first
 * failed download finishes the whole batch: the AdEvent registered for its
 * url is tracked and no results are kept.
 */
public class BatchAssetDownloader {
    private static final String TAG = "BatchAssetDownloader";
    final Scheduler callbackQueue;
    private final AdTracker tracker;
    private Listener<BatchAssetDownloader> listener;
    private boolean started = false;
    private boolean finished = false;
    private final HashMap<String, AdEvent> requests = new HashMap<>();
    private final HashMap<String, AssetDownloader> tasks = new HashMap<>();
    private HashMap<String, byte []> results = new HashMap<>();
    private final Listener<AssetDownloader> taskListener
            = new TaskCompletionListener(this);
    private final ExecutorService executor;
    
    public BatchAssetDownloader(
            ExecutorService executor,
            Scheduler callbackQueue,
            AdTracker tracker
    ) {
        this.executor = executor;
        this.callbackQueue = callbackQueue;
        this.tracker = tracker;
    }
    
    /**
     * Listener will be set to null before it is called.
     */
    public void setListener(Listener<BatchAssetDownloader> listener) {
        this.listener = listener;
    }
    
    public void addRequest(String url, AdEvent adEvent) {
        if (started) {
            throw new IllegalStateException("Already executed");
        }
        // A repeated url replaces the earlier AdEvent and still yields a single task.
        requests.put(url, adEvent);
    }
    
    public void start() {
        if (started) {
            throw new IllegalStateException("Already executed");
        }
        started = true;
        
        // With no requests nothing is executed and the listener is never called.
        for (String url : requests.keySet()) {
            AssetDownloader task = createTask(url);
            tasks.put(url, task);
        }
        // Every task is in the map before any of them runs, so an early completion cannot empty
        // tasks while others are still to be added.
        for (AssetDownloader task : tasks.values()) {
            task.setListener(taskListener);
            executor.execute(task);
        }
    }
    
    /**
     * Called only by the callbackQueue
     */
    void onTaskFinished(AssetDownloader task) {
        // After success or failure, later completions are dropped, including those of tasks
        // cleared by onTaskFailed.
        if (finished) {
            return;
        }
        
        // AssetDownloader keeps the default equals, so this removes the entry holding this exact
        // task. False means the task is unknown or already reported.
        if (!tasks.values().remove(task)) {
            Log.e(TAG, "Unknown download task");
            return;
        }
        
        byte [] data = task.takeData();
        // takeData is null when the download threw, and one such task fails the whole batch.
        if (data == null) {
            onTaskFailed(task);
            return;
        }
        results.put(task.getUrl(), data);
        
        // Completion is reported only after the last task's data arrives.
        if (!tasks.isEmpty()) {
            return;
        }
        // The finished flag makes sure completion is only handled once
        finished = true;
        Listener<BatchAssetDownloader> listener = this.listener;
        this.listener = null;
        if (listener != null) {
            listener.onEvent(this);
        }
    }
    
    private void onTaskFailed(AssetDownloader task) {
        finished = true;
        AdEvent adEvent = requests.get(task.getUrl());
        if (adEvent != null) {
            tracker.track(adEvent);
        } 
        // takeResults returns null after a failure. Only the failing url's AdEvent is tracked.
        results = null;
        tasks.clear();
        Listener<BatchAssetDownloader> listener = this.listener;
        this.listener = null;
        if (listener != null) {
            listener.onEvent(this);
        }
    }
    
    protected AssetDownloader createTask(String url) {
        return new AssetDownloader(url);
    }

    /**
     * Returns the map used internally and releases this object's reference
     * to it, so any subsequent calls return null. The result is null if the
     * batch failed.
     */
    public Map<String, byte []> takeResults() {
        HashMap<String, byte []> tmp = this.results;
        this.results = null;
        return tmp;
    }
    
    protected HashMap<String, byte []> getResults() {
        return results;
    }
}
