/*
 * Reads the time zone id and UTC offset of a SpeedTestResult, giving an empty id and an offset of
 * -1 when the result lacks a time zone or a date. Validity is fixed once at construction.
 */
package com.dranenor.speedtestengine;

class TimeZoneSnapshot {
    private SpeedTestResult result;
    private final boolean valid;

    public TimeZoneSnapshot(SpeedTestResult result) {
        this.result = result;

        if (this.result.getTimeZone() == null || this.result.getDate() == null) {
            this.valid = false;
        } else {
            this.valid = true;
        }
    }

    public String getZoneId() {
        if (!this.valid) {
            return "";
        } else {
            return result.getTimeZone().getID();
        }
    }

    public int getOffsetSeconds() {
        if (!this.valid) {
            return -1;
        } else {
            long date = result.getDate().getTime();

            // The offset applies at the result's own date, daylight saving included; 7200000 ms
            // gives 7200.
            return result.getTimeZone().getOffset(date) / 1000;
        }
    }
}
