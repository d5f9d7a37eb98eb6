/*
 * Holds the last stored one-time prompt timestamp, which both implementations default to -1.
 */
package com.dranenor.speedtest.userprompt;

public interface OneTimeDatastore {
    long getLastTimestamp();

    void setLastTimestamp(long timestamp);
}
