/*
 * Exposes the outcome of a request: its body text and HTTP status.
 */
package com.dranenor.zwanooutils;

/**
 * An HTTP request run in the background.
 */
public interface HttpTask {
    String getResponseBody();

    int getStatusCode();
}
