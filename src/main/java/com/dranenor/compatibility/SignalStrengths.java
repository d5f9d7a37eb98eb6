/*
 * Holds the newest SignalStrength that CompatibilityHelper's listener hands in, and reads each
 * GSM, CDMA and EVDO value from it, returning 0 for all of them while none has arrived.
 */
package com.dranenor.compatibility;

import android.telephony.SignalStrength;

/**
 * The latest signal strengths the phone reported; every value is 0 until one arrives.
 */
public class SignalStrengths {
    /**
     * Volatile because the listener writes it on its looper thread while other threads read it.
     */
    private volatile SignalStrength latest;

    /**
     * Package-private, so only code in this package, such as CompatibilityHelper's listener, can
     * replace the value.
     */
    void update(SignalStrength strength) {
        latest = strength;
    }

    public boolean isAvailable() {
        return latest != null;
    }

    public int getGsmSignalStrength() {
        return isAvailable() ? latest.getGsmSignalStrength() : 0;
    }

    public int getGsmBitErrorRate() {
        return isAvailable() ? latest.getGsmBitErrorRate() : 0;
    }

    public int getCdmaDbm() {
        return isAvailable() ? latest.getCdmaDbm() : 0;
    }

    public int getCdmaEcio() {
        return isAvailable() ? latest.getCdmaEcio() : 0;
    }

    public int getEvdoDbm() {
        return isAvailable() ? latest.getEvdoDbm() : 0;
    }

    public int getEvdoEcio() {
        return isAvailable() ? latest.getEvdoEcio() : 0;
    }

    public int getEvdoSnr() {
        return isAvailable() ? latest.getEvdoSnr() : 0;
    }
}
