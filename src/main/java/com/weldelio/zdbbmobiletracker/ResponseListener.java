package com.weldelio.zdbbmobiletracker;

/**
 * Gets each non-null response body, check and track alike, after tracker state has been updated.
 */
public interface ResponseListener {

    /**
     *
     * @param message the server response. This interface is called in the context of response being
     *                ready, but no guarantee on which thread.
     */
    void onResponse(String message);
}
