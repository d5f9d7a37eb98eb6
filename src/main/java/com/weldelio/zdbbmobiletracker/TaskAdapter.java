/*
 * Connects a TaskCallback to AsyncTask: execute runs in the background, and its return value goes
 * to onResult.
 */
package com.weldelio.zdbbmobiletracker;

import android.os.AsyncTask;

/**
 * Runs a TaskCallback as an AsyncTask.
 */
public class TaskAdapter<I, O> extends AsyncTask<I, Void, O> {
    private final TaskCallback<I, O> task;

    public TaskAdapter(TaskCallback<I, O> task) {
        this.task = task;
    }

    @Override
    protected O doInBackground(I... params) {
        // Only params[0] is used, so calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return task.execute(params[0]);
    }

    @Override
    protected void onPostExecute(O result) {
        task.onResult(result);
    }
}
