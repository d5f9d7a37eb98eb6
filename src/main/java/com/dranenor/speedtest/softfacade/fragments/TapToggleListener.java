package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;
import android.widget.TextView;

import com.dranenor.speedtest.app.AppVersionInfo;
import com.dranenor.speedtest.utils.ElapsedClock;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Shows the version with its code once the label is tapped REQUIRED_TAPS times, with each tap
 * within MAX_GAP_MILLI of the one after it.
 */
public class TapToggleListener
    implements android.view.View.OnClickListener
{

    public TapToggleListener(AppVersionInfo appversioninfo, TextView textview)
    {
        unlocked = false;
        tapTimes = new LinkedList<Long>();
        labelSource = appversioninfo;
        label = textview;
    }

    public void bind()
    {
        updateLabel();
        label.setOnClickListener(this);
    }

    protected ElapsedClock getClock()
    {
        return ElapsedClock.getInstance();
    }

    /**
     * Subclasses can return true to show the version with code without any tapping.
     */
    protected boolean isForced()
    {
        return false;
    }

    public void onClick(View view)
    {
        long l;
        ElapsedClock elapsedclock;
        int i;
        i = 0;
        elapsedclock = getClock();
        l = elapsedclock.elapsedRealtime();
        tapTimes.addFirst(Long.valueOf(l));
        // Counts consecutive taps (newest first) that are no more than MAX_GAP_MILLI apart
        for (ListIterator<Long> iterator = tapTimes.listIterator(); iterator.hasNext() && i < REQUIRED_TAPS;)
        {
            long l1 = iterator.next().longValue();
            // The newest tap always counts, since its gap is 0. For example, taps at 0, 1500,
            // 3000, 4500 and 6000 ms all pass. The first gap over 2000 ms drops that tap and every
            // older one.
            if (l - l1 <= MAX_GAP_MILLI)
            {
                i++;
                l = l1;
            } else
            {
                iterator.remove();
            }
        }

        // Unlocking is one-way. Clearing the history makes later taps count from zero.
        if (i == REQUIRED_TAPS)
        {
            tapTimes.clear();
            unlocked = true;
            updateLabel();
        }
    }

    public void unbind()
    {
        label.setOnClickListener(null);
    }

    private void updateLabel()
    {
        if (isForced() || unlocked)
        {
            label.setText(labelSource.getVersionWithCode().getVersion());
            return;
        } else
        {
            label.setText(labelSource.getVersionName().getVersion());
            return;
        }
    }

    private static final long MAX_GAP_MILLI = 2000L;
    private static final int REQUIRED_TAPS = 5;
    private final TextView label;
    private final AppVersionInfo labelSource;
    private LinkedList<Long> tapTimes;
    private boolean unlocked;
}
