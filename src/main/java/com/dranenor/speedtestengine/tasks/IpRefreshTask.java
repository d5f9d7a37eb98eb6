/*
 * Runs SettingsStore.updateLocalInetAddress on a BackgroundTask that has this object as its
 * callback, and notifies the listener from onResult. doInBackground catches every exception, so a
 * failed update still returns null normally.
 */
package com.dranenor.speedtestengine.tasks;

import android.util.Log;

import com.dranenor.framework.Listener;
import com.dranenor.speedtestengine.SettingsStore;

import java.util.concurrent.ExecutorService;

/**
 * Refreshes the local address through Prefs in a background task
 *
 */
public class IpRefreshTask implements TaskListener<Void,Void,Void> {

    private static final String TAG = IpRefreshTask.class.getSimpleName();
    private final ExecutorService executor;
    /**
     * Public, and also settable through setListener; while it is null, onResult notifies nobody.
     */
    public Listener<IpRefreshTask> listener;

    public IpRefreshTask(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Each call builds a new BackgroundTask, so repeated calls start independent refreshes.
     */
    public void startRefresh() {
        BackgroundTask<Void, Void, Void> task = createTask(executor);
        task.setCallback(this);
        task.execute();
    }

    private BackgroundTask<Void, Void, Void> createTask(ExecutorService executor) {
        return new BackgroundTask<Void, Void, Void>(executor);
    }

    public void setListener(Listener<IpRefreshTask> listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            fetchIp();
        } catch (Exception e) {
            // Only a fixed message is logged here; the caught exception is not passed to the log.
            Log.e(TAG, "Error refreshing ip");
        }
        return null;
    }

    protected void fetchIp() {
        SettingsStore.updateLocalInetAddress();
    }

    @Override
    public void onResult(Void aVoid) {
        if(listener != null) {
            listener.onEvent(this);
        }
    }

    @Override
    public void onProgress(Void... voids) {
        // no op
    }

    @Override
    public void onFinish() {
        // no op
    }
}
