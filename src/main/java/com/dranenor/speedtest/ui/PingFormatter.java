/*
 * Turns a latency into display text through the shared integer format of ResultsDatabase.
 */
package com.dranenor.speedtest.ui;

import com.dranenor.speedtestengine.ResultsDatabase;

/**
 * Formats a latency as whole milliseconds; the unit label is added by the caller.
 */
public class PingFormatter {

    /**
     * A result without a ping stores -1, which is shown as an empty text.
     */
    public String format(int millis) {
        // Any negative value counts as missing, not only -1.
        if (millis < 0) {
            return "";
        }
        return ResultsDatabase.getIntegerFormat().format(millis);
    }
}
