/*
 * Adapts AsyncTask to a BackgroundTask, forwarding each AsyncTask hook to the callback its owner
 * holds.
 */
package com.dranenor.speedtestengine.tasks;

import android.os.AsyncTask;

/**
 * The AsyncTask behind a BackgroundTask. It hands each step to the owner's callback: start and
 * progress, result and finish on the main thread, the work itself on the executor.
 */
@SuppressWarnings("unchecked")
class TaskWorker extends AsyncTask<Object, Object, Object> {
    private final BackgroundTask owner;

    TaskWorker(BackgroundTask owner) {
        this.owner = owner;
    }

    /**
     * Gives access to AsyncTask.publishProgress, which is protected.
     */
    void publish(Object... values) {
        publishProgress(values);
    }

    @Override
    protected void onPreExecute() {
        owner.callback.onStart();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return owner.callback.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        owner.callback.onProgress(values);
    }

    /**
     * On normal completion onResult always runs before onFinish.
     */
    @Override
    protected void onPostExecute(Object result) {
        owner.callback.onResult(result);
        owner.callback.onFinish();
    }

    /**
     * A cancelled run calls only onFinish and never onResult, so cleanup that must always happen
     * belongs in onFinish.
     */
    @Override
    protected void onCancelled(Object result) {
        owner.callback.onFinish();
    }
}
