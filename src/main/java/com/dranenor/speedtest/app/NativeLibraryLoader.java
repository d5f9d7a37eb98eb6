/*
 * Loads every native library in the Chromium library list, first with System.loadLibrary and, if
 * any link fails, through Chromium's workaround helper. The workaround keeps its own library
 * copies. After a successful workaround load, the app's version plus version code is stored in
 * settings, and a later workaround attempt under a different version deletes those copies first.
 * Each step reports to the analytics tracker under the library_load_error action.
 */
package com.dranenor.speedtest.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dranenor.speedtestengine.SettingsAccessor;

public class NativeLibraryLoader {

    private final Context context;
    private final SettingsAccessor config;
    private final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;

    NativeLibraryLoader(Context context,
                        SettingsAccessor config,
                        com.google.android.apps.analytics.GoogleAnalyticsTracker analytics
    ){
        this.context = context;
        this.config = config;
        this.analytics = analytics;
    }

    // Called from AsyncTask
    public boolean loadLibraries() {
        return tryStandardLoad()
                ? true
                : tryWorkaroundLoad();
    }

    private boolean tryStandardLoad() {
        boolean loaded;
        try {
            // Libraries loaded before a failure stay loaded when the workaround path then runs.
            for (String library : org.chromium.base.library_loader.NativeLibraries.LIBRARIES) {
                loadLibrary(library);
            }
            loaded = true;
        } catch (UnsatisfiedLinkError err) {
            Log.w("NativeLibraryLoader",
                    "Failed to libraries from standard location");
            // detected is tracked with -1, while the later fixed and workaround_fail events carry
            // the SDK level.
            analytics.trackEvent("Android_Speedtest", "library_load_error", "detected", -1);
            loaded = false;
        }
        return loaded;
    }

    private boolean tryWorkaroundLoad() {
        boolean loaded = false;
        VersionNumber thisVersion = currentVersionInfo();
        // Called before the loop, so stale copies are deleted before any library is loaded from
        // them.
        boolean apply = shouldApplyWorkaround(thisVersion);
        try {
            for (String library : org.chromium.base.library_loader.NativeLibraries.LIBRARIES) {
                if (!loadChromiumLibrary(library)) {
                    // The early return still runs the finally block, which tracks workaround_fail
                    // because loaded is false.
                    return false;
                }
            }
            loaded = true;
            analytics.trackEvent("Android_Speedtest", "library_load_error", "fixed", Build.VERSION.SDK_INT);
            if (apply) {
                // The version is stored only after every library has loaded and only when it
                // changed, so after a failed attempt the next attempt deletes the copies again.
                storeVersion(thisVersion);
            }
        } finally {
            if (!loaded) {
                analytics.trackEvent("Android_Speedtest", "library_load_error", "workaround_fail",
                        Build.VERSION.SDK_INT);
            }
        }
        return loaded;
    }

    private void storeVersion(VersionNumber thisVersion) {
        config.setString("LoaderAlgo.workaroundAppVersion:String", thisVersion.getVersion());
    }

    private boolean shouldApplyWorkaround(VersionNumber thisVersion) {
        boolean apply = false;
        if (isVersionChanged(thisVersion)) {
            applyWorkaround();
            apply = true;
        }
        return apply;
    }

    private boolean isVersionChanged(VersionNumber thisVersion) {
        String lastVersion = getStoredVersion();
        return lastVersion == null || !thisVersion.getVersion().equals(lastVersion);
    }

    private String getStoredVersion() {
        return config.getString("LoaderAlgo.workaroundAppVersion:String", null);
    }

    VersionNumber currentVersionInfo() {
        return new AppVersionInfo(context).getVersionWithCode();
    }

    void loadLibrary(String library) {
        System.loadLibrary(library);
    }

    boolean loadChromiumLibrary(String library) {
        return org.chromium.base.library_loader.LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(context, library);
    }

    void applyWorkaround() {
        org.chromium.base.library_loader.LibraryLoaderHelper.deleteWorkaroundLibrariesSynchronously(context);
    }
}
