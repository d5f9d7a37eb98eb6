/*
 * Declares begin, success and error hooks: one set for the test and one for the upload.
 */
package com.dranenor.speedtestengine;

/**
 * Counts the steps of a test run and of its result post.
 */
public interface StatsRecorder {
    void onTestBegin();

    void onTestOk();

    void onTestError();

    void onUploadBegin();

    void onUploadOk();

    void onUploadError();
}
