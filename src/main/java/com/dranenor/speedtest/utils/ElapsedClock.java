/*
 * Exposes SystemClock.elapsedRealtime, milliseconds since boot, through one shared instance
 * created when the class loads.
 */
package com.dranenor.speedtest.utils;

import android.os.SystemClock;

public class ElapsedClock {
    private static final ElapsedClock instance = new ElapsedClock();

    public static ElapsedClock getInstance() {
        return instance;
    }

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
