package com.dranenor.speedtestengine;

/**
 * Time zone and date of a result. Both must be non-null, or every getter returns its fallback.
 */
class TimeZoneSnapshot {
    private SpeedTestResult snapshot;
    private final boolean valid;

    public TimeZoneSnapshot(SpeedTestResult snapshot) {
        this.snapshot = snapshot;

        if (this.snapshot.getTimeZone() == null || this.snapshot.getDate() == null) {
            this.valid = false;
        } else {
            this.valid = true;
        }
    }

    public String getZoneId() {
        if (!this.valid) {
            return "";
        } else {
            return snapshot.getTimeZone().getID();
        }
    }

    /**
     * The offset is taken at the result's date, so daylight saving is included; for example, a
     * +5:30 zone gives 19800. Invalid snapshots give -1.
     */
    public int getOffsetSeconds() {
        if (!this.valid) {
            return -1;
        } else {
            long date = snapshot.getDate().getTime();

            return snapshot.getTimeZone().getOffset(date) / 1000;
        }
    }
}
