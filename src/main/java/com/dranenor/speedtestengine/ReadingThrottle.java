package com.dranenor.speedtestengine;

import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.utils.ElapsedClock;

/**
 * Passes each real reading on immediately, then emits interpolated transfer readings every
 * intervalMillis until the next reading or reset().
 */
class ReadingThrottle {
    private TestEventListener listener;
    private TestType currentType;
    private Reading lastReading;
    private final ElapsedClock clock;
    private final Scheduler scheduler;
    private int tickCount = 0;
    private long lastTimeMillis = -1;
    /**
     * Static, so every throttle instance shares this period.
     */
    private static long intervalMillis = 125;

    private final Runnable tickTask = new ThrottleTask(this);

    public ReadingThrottle(Scheduler scheduler, ElapsedClock clock) {
        this.scheduler = scheduler;
        this.clock = clock;
    }

    public void setListener(TestEventListener listener) {
        this.listener = listener;
    }

    public void onReading(TestType type, Reading reading) {
        // This method is the source of truth. When this is called,
        // the received reading is stored. The listener is immediately
        // notified about this reading and an interval task is scheduled
        // that will update the listener with interpolated data.
        reset();
        lastTimeMillis = clock.elapsedRealtime();
        lastReading = reading;
        currentType = type;
        scheduleTick();
        if (listener != null) {
            listener.onTestUpdate(type, reading);
        }
    }

    private void scheduleTick() {
        tickCount++;
        scheduler.postDelayed(tickTask, intervalMillis);
    }

    final void tick() {
        final long nowMillis = clock.elapsedRealtime();
        // Tick n is due at lastTimeMillis + n * 125. A tick that runs before its slot emits
        // nothing and does not reschedule.
        final long startMillis = lastTimeMillis + (tickCount * intervalMillis);
        if (lastTimeMillis != -1 && nowMillis >= startMillis) {
            final long elapsedMillis = lastReading.getElapsedMillis() + (tickCount * intervalMillis);
            final long bandwidth;
            if (elapsedMillis > 0) {
                // Bytes per millisecond, scaled to per second: 1,000,000 bytes over 2000 + 2*125 =
                // 2250 ms gives 444,444.
                bandwidth = (1000L * lastReading.getBytes()) / elapsedMillis;
            } else {
                bandwidth = lastReading.getBandwidth();
            }

            final Reading reading = Reading.createTransfer(
                    lastReading.getPercent(),
                    bandwidth,
                    lastReading.getBytes(),
                    elapsedMillis
            );

            scheduleTick();

            if (listener != null) {
                listener.onTestUpdate(currentType, reading);
            }
        }
    }

    public void reset() {
        // Makes any pending tick a no-op until the next reading arrives.
        lastTimeMillis = -1;
        tickCount = 0;
    }
}
