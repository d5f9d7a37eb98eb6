/*
 * TaskAdapter calls execute with its first argument and passes the returned value to onResult.
 */
package com.weldelio.zdbbmobiletracker;

/**
 * A piece of work in two halves: execute runs on the runner's executor, onResult back on the main
 * thread with what it returned.
 */
public interface TaskCallback<I, O> {
    O execute(I param);

    void onResult(O result);
}
