/*
 * Covers the three ways a task can end: completion with its body, failure with a cause, or
 * cancellation.
 */
package com.dranenor.zwanooutils;

/**
 * Told on the main thread how an HttpTask ended.
 */
public interface HttpTaskListener {
    void onComplete(HttpTask task, String body);

    void onFailed(HttpTask task, Throwable cause);

    void onCancelled(HttpTask task);
}
