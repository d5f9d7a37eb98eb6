/*
 * Holds at most one one-time prompt and replaces it when a valid later date arrives. Strings are
 * parsed as UTC dates and compared with the current prompt and the last closed one. Closing
 * records the timestamp in memory whichever button was used. The datastore is read only once, at
 * construction, so later outside writes to it are not seen.
 */
package com.dranenor.speedtest.userprompt;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Shows a one-time prompt only when its date is after the current and the last seen prompt.
// Confirming a prompt stores its timestamp in the datastore so that it does not appear again.

public class OneTimePromptManagerImpl implements OneTimePromptManager {
    private static final String TAG = OneTimePromptManagerImpl.class.getSimpleName();

    private final OneTimeDatastore datastore;
    /**
     * Milliseconds of the last closed prompt, or -1 for none; it covers declined prompts too, so
     * they are not offered again while this instance lives.
     */
    private long lastTimestamp = -1;
    private OneTimePrompt currentPrompt;
    private PromptListener listener;

    public OneTimePromptManagerImpl() {
        // Without a datastore argument nothing outlives the manager, so every prompt can show
        // again in a fresh instance.
        datastore = new InMemoryOneTimeDatastore(this);
        loadLastTimestamp();
    }

    public OneTimePromptManagerImpl(OneTimeDatastore datastore) {
        if (datastore == null) {
            throw new NullPointerException("datastore is null");
        }

        this.datastore = datastore;

        loadLastTimestamp();
    }

    @Override
    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    @Override
    public Prompt currentPrompt() {
        return currentPrompt;
    }

    @Override
    public void showOneTimePrompt(String timestamp, String message) {
        if (TextUtils.isEmpty(message)) {
            Log.w(TAG, "Empty prompt message, ignoring");
        } else {
            Date date = parseDate(timestamp);

            if (!isAfterLastPrompt(date)) {
                Log.d(TAG, "Prompt is outdated, not creating: " + date);
            } else {
                // Replaces any current prompt outright; the old one is never closed, and because
                // it no longer equals currentPrompt, its later close reports are ignored.
                currentPrompt = createPrompt(date.getTime(), message);
                notifyListener();
            }
        }
    }

    @Override
    public void onOneTimePromptClosed(OneTimePrompt prompt) {
        // The identity check drops reports from prompts that have already been replaced.
        if (prompt == currentPrompt) {
            currentPrompt = null;

            setLastTimestamp(prompt.getTimestamp());

            if (prompt.isDismissed()) {
                datastore.setLastTimestamp(prompt.getTimestamp());
            }

            notifyListener();
        }
    }

    protected OneTimePrompt createPrompt(long timestamp, String message) {
        return new OneTimePrompt(this, timestamp, message);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPromptChanged();
        }
    }

    private Date parseDate(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddZ", Locale.US);
        Date date = null;

        try {
            // Appending +0000 lets the Z pattern parse a plain yyyy-MM-dd value as midnight UTC;
            // on a parse failure the method returns null, which isAfterLastPrompt rejects.
            date = format.parse(timestamp + "+0000");
        } catch (ParseException e) {
            Log.e(TAG, "Invalid date given: " + timestamp, e);
        }

        return date;
    }

    /**
     * A date passes only if it is strictly later than both the current prompt's date and the last
     * closed one's, and a missing side counts as passed. For example, with no prompt shown and
     * lastTimestamp at -1, both sides are null and any parsed date passes.
     */
    private boolean isAfterLastPrompt(Date date) {
        return date != null
                && isAfter(date, getCurrentPromptDate())
                && isAfter(date, getLastTimestampDate());
    }

    protected Date getLastTimestampDate() {
        return (lastTimestamp == -1) ?  null : new Date(lastTimestamp);
    }

    protected void setLastTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    protected Date getCurrentPromptDate() {
        return (currentPrompt == null) ? null : new Date(currentPrompt.getTimestamp());
    }

    private boolean isAfter(Date date, Date rhs) {
        if (date == null) {
            throw new NullPointerException("rhs is null");
        }

        return rhs == null || date.after(rhs);
    }

    private void loadLastTimestamp() {
        setLastTimestamp(datastore.getLastTimestamp());
    }
}
