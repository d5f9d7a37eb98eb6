/*
 * Listens for telephony service-state callbacks and records the first operator seen. It also
 * records the first differing operator that arrives within five minutes of the previous callback.
 * Once that change is caught it is latched: isActive stays true and firstState and changedState no
 * longer move. apply then maps either recorded operator to the other and returns null for anything
 * else, or before any change.
 */
package com.dranenor.speedtest.utils;

import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.dranenor.speedtestengine.SimOperatorMapper;
import com.dranenor.speedtestengine.SimOperator;

public class ServiceStateMonitor extends PhoneStateListener implements SimOperatorMapper
{
    private SimOperator lastState = null;
    private SimOperator firstState = null;
    private SimOperator changedState = null;
    private long lastChangeTime = 0;
    private boolean changeDetected = false;
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long alertThreshold = 5 /*minutes*/ * 60 /*seconds*/ * 1000 /*milliseconds*/;

    public ServiceStateMonitor()
    {
        lastChangeTime = currentTime();
    }

    @Override
    public boolean isActive()
    {
        return changeDetected;
    }

    public SimOperator getFirstState()
    {
        return firstState;
    }

    public SimOperator getChangedState()
    {
        return changedState;
    }

    @Override
    public SimOperator apply(SimOperator current)
    {
        SimOperator result = null;
        if (current != null && isActive()) {
            if (current.compareTo(getFirstState()) == 0) {
                result = getChangedState();
            } else if (current.compareTo(getChangedState()) == 0) {
                result = getFirstState();
            }
        }
        return result;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        super.onServiceStateChanged(serviceState);
        if (serviceState == null) {
            return;
        }

        SimOperator current = new SimOperator(serviceState);
        // The first non-null state fixes firstState for the object's lifetime and restarts the
        // timer set in the constructor.
        if (lastState == null) {
            firstState = current;
            lastState = current;
            lastChangeTime = currentTime();
        } else {
            // The window is measured from the previous callback. Updates every four minutes keep
            // it open, but a gap over five minutes means the next differing state is not flagged.
            // lastState and the timer still advance either way.
            if (!changeDetected && lastState.compareTo(current) != 0 && isRecentChange()) {
                changedState = current;
                changeDetected = true;
            }
            lastState = current;
            lastChangeTime = currentTime();
        }
    }

    private boolean isRecentChange()
    {
        return currentTime() < lastChangeTime + alertThreshold;
    }

    private long currentTime()
    {
        return SystemClock.elapsedRealtime();
    }
}
