/*
 * Checks through the PackageManager whether an app with a given package name is on the device.
 */
package com.dranenor.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * True when an app with the given package name is installed; false for null.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 requests no extra details. An unknown name throws NameNotFoundException,
            // which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
