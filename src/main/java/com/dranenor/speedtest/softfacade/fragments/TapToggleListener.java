/*
 * Click listener for a version label. It shows the version name until five taps, each within 2 s
 * of the next, switch it to the version with build code for the rest of the listener's life. bind
 * sets the text and registers the handler; unbind removes it. getClock and isForced can be
 * overridden to supply the time source or to keep the full version shown.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;
import android.widget.TextView;

import com.dranenor.speedtest.app.AppVersionInfo;
import com.dranenor.speedtest.utils.ElapsedClock;

import java.util.LinkedList;
import java.util.ListIterator;

public class TapToggleListener
    implements android.view.View.OnClickListener
{

    public TapToggleListener(AppVersionInfo appVersionInfo, TextView textView)
    {
        unlocked = false;
        tapTimes = new LinkedList<Long>();
        labelSource = appVersionInfo;
        label = textView;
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

    protected boolean isForced()
    {
        return false;
    }

    public void onClick(View view)
    {
        long lastTime;
        ElapsedClock clock;
        int count;
        count = 0;
        clock = getClock();
        lastTime = clock.elapsedRealtime();
        // The newest tap goes first, so the scan below walks back in time.
        tapTimes.addFirst(Long.valueOf(lastTime));
        // Counts consecutive taps (newest first) that are no more than MAX_GAP_MILLI apart
        for (ListIterator<Long> iterator = tapTimes.listIterator(); iterator.hasNext() && count < REQUIRED_TAPS;)
        {
            long tapTime = iterator.next().longValue();
            // For example, taps at 0, 1500, 3000, 4200 and 5900 ms all lie within 2000 ms of the
            // next, giving a count of 5. A gap over 2000 ms drops that older tap, and every tap
            // after it too, since lastTime stops advancing.
            if (lastTime - tapTime <= MAX_GAP_MILLI)
            {
                count++;
                lastTime = tapTime;
            } else
            {
                iterator.remove();
            }
        }

        if (count == REQUIRED_TAPS)
        {
            // The history is cleared once unlocked, and unlocked never resets.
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
