/*
 * Registers one PhoneStateListener that copies every signal strength report into a single
 * SignalStrengths object, which a static getter hands out. init must run on a looper thread,
 * because the phone delivers the updates there. Until a first report arrives, or if registration
 * fails, the shared object keeps reporting 0.
 */
package com.dranenor.compatibility;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Listens to the phone's signal strengths from init() on, so a result can carry them.
 */
public class CompatibilityHelper {
    private static final CompatibilityHelper INSTANCE = new CompatibilityHelper();
    /**
     * Static and created eagerly, so getSignalStrengths returns the same object before and after
     * init.
     */
    private static final SignalStrengths signalStrengths = new SignalStrengths();
    private PhoneStateListener listener;

    public static CompatibilityHelper getInstance() {
        return INSTANCE;
    }

    public static SignalStrengths getSignalStrengths() {
        return signalStrengths;
    }

    /**
     * Call on a thread with a looper; the phone's updates arrive on it.
     */
    public void init(Context context) {
        // A repeated call returns here, so it does not register a second listener.
        if (listener != null) {
            return;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            listener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    signalStrengths.update(signalStrength);
                }
            };
            manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Log.w("CompatibilityHelper", "Signal strengths unavailable", e);
        }
    }
}
