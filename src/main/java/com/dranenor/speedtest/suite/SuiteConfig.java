package com.dranenor.speedtest.suite;

import com.dranenor.annotations.NativeCallable;

/**
 * Configuration options for the Speed Test "Suite"
 *
 * Provides options that relate to latency tests and transfer (throughput) tests.
 * Access methods are passive and do not actually configure anything. A suite engine instance
 * will need to be instructed separately to use this configuration.
 *
 */
@NativeCallable
public class SuiteConfig {

    /**
     * All fields default to zero until set. Nothing here checks that values are positive or in
     * range.
     */
    private int mDownloadThreadCount;
    private int mUploadThreadCount;
    private int mDownloadMaxDurationSeconds;
    private int mUploadMaxDurationSeconds;
    private int mLatencySampleCount;
    private int mSelectServerLatencySampleCount;


    /**
     * See {@link #SuiteConfig(SuiteConfig)}
     */
    public SuiteConfig() {
    }

    /**
     * Copy constructor
     */
    public SuiteConfig(SuiteConfig toCopy) {
        // Throws NullPointerException if toCopy is null. A new field must be copied here and also
        // added to equals and hashCode.
        mDownloadThreadCount = toCopy.mDownloadThreadCount;
        mUploadThreadCount = toCopy.mUploadThreadCount;
        mDownloadMaxDurationSeconds = toCopy.mDownloadMaxDurationSeconds;
        mUploadMaxDurationSeconds = toCopy.mUploadMaxDurationSeconds;
        mLatencySampleCount = toCopy.getLatencySampleCount();
        mSelectServerLatencySampleCount = toCopy.getSelectServerLatencySampleCount();
    }

    /**
     * Getter for the maximum allowable upload test duration in seconds
     */
    public int getUploadMaxDurationSeconds() {
        return mUploadMaxDurationSeconds;
    }

    /**
     * Setter for the maximum allowable upload test duration in seconds
     */
    public void setUploadMaxDurationSeconds(int value) {
        mUploadMaxDurationSeconds = value;
    }

    /**
     * Getter for the maximum allowable download test duration in seconds
     */
    public int getDownloadMaxDurationSeconds() {
        return mDownloadMaxDurationSeconds;
    }

    /**
     * Setter for the maximum allowable download test duration in seconds
     */
    public void setDownloadMaxDurationSeconds(int value) {
        mDownloadMaxDurationSeconds = value;
    }

    /**
     * Getter for the thread count used for upload tests
     */
    public int getUploadThreadCount() {
        return mUploadThreadCount;
    }

    /**
     * Setter for the thread count used for upload tests
     */
    public void setUploadThreadCount(int value) {
        mUploadThreadCount = value;
    }

    /**
     * Getter for the thread count used for download tests
     */
    public int getDownloadThreadCount() {
        return mDownloadThreadCount;
    }

    /**
     * Setter for the thread count used for download tests
     */
    public void setDownloadThreadCount(int value) {
        mDownloadThreadCount = value;
    }

    /**
     * Getter for the sample count used for latency tests
     */
    public int getLatencySampleCount() {
        return mLatencySampleCount;
    }

    /**
     * Setter for the sample count used for latency tests
     */
    public void setLatencySampleCount(int latencySampleCount) {
        mLatencySampleCount = latencySampleCount;
    }

    /**
     * Getter for the sample count used for select server latency tests
     */
    public int getSelectServerLatencySampleCount() {
        return mSelectServerLatencySampleCount;
    }

    /**
     * Setter for the sample count used for select server latency tests
     */
    public void setSelectServerLatencySampleCount(int selectServerLatencySampleCount) {
        mSelectServerLatencySampleCount = selectServerLatencySampleCount;
    }

    /**
     * Compares all six fields by value, so a copy equals its source until either one is changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuiteConfig that = (SuiteConfig) o;

        if (mDownloadMaxDurationSeconds != that.mDownloadMaxDurationSeconds) return false;
        if (mDownloadThreadCount != that.mDownloadThreadCount) return false;
        if (mLatencySampleCount != that.mLatencySampleCount) return false;
        if (mSelectServerLatencySampleCount != that.mSelectServerLatencySampleCount)
            return false;
        if (mUploadMaxDurationSeconds != that.mUploadMaxDurationSeconds) return false;
        if (mUploadThreadCount != that.mUploadThreadCount) return false;

        return true;
    }

    /**
     * Uses the same six fields as equals. Because the fields are mutable, changing a config
     * already held in a hash set breaks lookup.
     */
    @Override
    public int hashCode() {
        int result = mDownloadThreadCount;
        result = 31 * result + mUploadThreadCount;
        result = 31 * result + mDownloadMaxDurationSeconds;
        result = 31 * result + mUploadMaxDurationSeconds;
        result = 31 * result + mLatencySampleCount;
        result = 31 * result + mSelectServerLatencySampleCount;

        return result;
    }
}
