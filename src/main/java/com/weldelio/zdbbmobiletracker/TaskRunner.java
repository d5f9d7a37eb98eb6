/*
 * Keeps one executor and one TaskAdapter together, so that each execute call hands its single
 * parameter to the adapter's executeOnExecutor with that same executor.
 */
package com.weldelio.zdbbmobiletracker;

import java.util.concurrent.Executor;

/**
 * Starts a TaskAdapter on the given executor.
 */
public class TaskRunner<I, O> {
    private final Executor executor;
    private final TaskAdapter<I, O> adapter;

    public TaskRunner(Executor executor, TaskAdapter<I, O> adapter) {
        this.executor = executor;
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void execute(I param) {
        adapter.executeOnExecutor(executor, param);
    }
}
