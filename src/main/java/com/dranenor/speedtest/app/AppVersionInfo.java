/*
 * Reads the installed package's version name and version code from the PackageManager and wraps
 * them as VersionNumber values. Each call queries the package again; nothing is cached.
 */
package com.dranenor.speedtest.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import java.util.Locale;

public class AppVersionInfo {

    private static final String TAG = AppVersionInfo.class.getSimpleName();

    private final Context context;

    public AppVersionInfo(Context context) {
        this.context = context;
    }

    public VersionNumber getVersionWithCode() {
        Pair<String, Integer> info = readPackageVersion();
        String fullVersion = String.format(Locale.US, "%s.%d", info.first, info.second);
        return new VersionNumber(fullVersion);
    }

    public VersionNumber getVersionName() {
        Pair<String, Integer> info = readPackageVersion();
        return new VersionNumber(info.first);
    }

    private Pair<String, Integer> readPackageVersion() {
        Pair<String, Integer> info;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            info = Pair.create(pinfo.versionName, pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get package information", e);
            // Fall back to a default version
            info = Pair.create("0.0.0", 0);
        }
        return info;
    }
}
