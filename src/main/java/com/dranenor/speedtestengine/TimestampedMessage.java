/*
 * Wraps a timestamp and a message string in an Android Bundle under fixed keys, and can rebuild
 * itself from such a Bundle.
 */
package com.dranenor.speedtestengine;

import android.os.Bundle;

/**
 * Holds a timestamped message in a Bundle.
 */
public class TimestampedMessage {

    private Bundle bundle;

    public TimestampedMessage(String timestamp, String message) {
        bundle = new Bundle();
        bundle.putString("key_timestamp", timestamp);
        bundle.putString("key_message", message);
    }

    /**
     * The given bundle is used as is; the getters return null for keys it lacks.
     */
    public TimestampedMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getTimestamp() {
        return this.bundle.getString("key_timestamp");
    }

    public String getMessage() {
        return this.bundle.getString("key_message");
    }

    public Bundle getBundle() {
        return this.bundle;
    }
}
