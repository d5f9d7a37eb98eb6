/*
 * Keeps the newest recorded version as a string preference and compares candidate versions with
 * it; the stored value only moves upward unless null clears it.
 */
package com.dranenor.speedtest.userprompt;

import android.content.Context;

import com.dranenor.speedtest.app.VersionNumber;
import com.dranenor.speedtestengine.SettingsStore;

public class SharedPrefsNewestVersionStore implements NewestVersionStore {
    private final Context context;

    public SharedPrefsNewestVersionStore(Context context) {
        this.context = context;
    }

    @Override
    public boolean isOlderThanNewest(VersionNumber version) {
        boolean isOlder = false;

        if (version == null) {
            throw new NullPointerException("Version is null");
        }

        VersionNumber newest = getStoredVersion();
        if (newest != null) {
            // Any result below 1, meaning equal or lower, counts as older, so a version equal to
            // the stored one is also reported as older.
            if (version.compareTo(newest) < 1) {
                isOlder = true;
            }
        }

        return isOlder;
    }

    @Override
    public void setNewestVersion(VersionNumber version) {

        if (version == null) {
            // Null clears the preference, after which isOlderThanNewest returns false for every
            // version.
            SettingsStore.setStringPref(context, "UpgradePromptDatastoreSharedPrefs.NEWEST_VERSION",
                    null);
        } else {
            VersionNumber newest = getStoredVersion();

            // Writes only when nothing is stored or the new version compares higher; an older or
            // equal version leaves the stored one in place.
            if (newest == null || version.compareTo(newest) >= 1) {
                SettingsStore.setStringPref(context, "UpgradePromptDatastoreSharedPrefs.NEWEST_VERSION",
                        version.getVersion());
            }
        }
    }

    private VersionNumber getStoredVersion() {
        String version = SettingsStore.getStringPref(context, "UpgradePromptDatastoreSharedPrefs.NEWEST_VERSION", null);
        VersionNumber v = null;

        if (version != null) {
            v = new VersionNumber(version);
        }
        return v;
    }
}
