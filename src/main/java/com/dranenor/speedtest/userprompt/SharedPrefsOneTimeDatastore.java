/*
 * Persists the last one-time prompt timestamp in preferences and returns -1 when none has been
 * written.
 */
package com.dranenor.speedtest.userprompt;

import android.content.Context;

import com.dranenor.speedtestengine.SettingsStore;

public class SharedPrefsOneTimeDatastore  implements OneTimeDatastore {
    private final Context context;

    public SharedPrefsOneTimeDatastore(Context context) {
        this.context = context;
    }

    @Override
    public long getLastTimestamp() {
        return SettingsStore.getLongPref(context,
                "OneTimePromptDatastoreSharedPrefs.LAST_TIMESTAMP",
                -1L);
    }

    @Override
    public void setLastTimestamp(long timestamp) {
        // Clamps values below -1, so -5 is stored as -1, the same as none.
        timestamp = Math.max(-1L, timestamp);

        SettingsStore.setLongPref(context,
                "OneTimePromptDatastoreSharedPrefs.LAST_TIMESTAMP",
                timestamp);
    }
}
