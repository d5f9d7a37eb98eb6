/*
 * Keeps a count, starting at 1, that tick raises whenever the clock is more than ten minutes past
 * the time markTime last recorded.
 */
package com.dranenor.speedtest.app;

import com.dranenor.speedtest.utils.ElapsedClock;

public class ElapsedTimeCounter {

    private final ElapsedClock timeSource;

    public ElapsedTimeCounter(ElapsedClock timeSource) {
        this.timeSource = timeSource;
    }

    private int count = 1;
    private long lastTime = 0;

    public int getCount() {
        return count;
    }

    public void tick() {
        // 10 minutes in milliseconds
        if (timeSource.elapsedRealtime() > lastTime + 1000L * 60L * 10L) {
            // lastTime moves only in markTime, so with a mark at 1,000,000 every tick after
            // 1,600,000 adds one until markTime runs again.
            ++count;
        }
    }

    public void markTime() {
        lastTime = timeSource.elapsedRealtime();
    }
}
