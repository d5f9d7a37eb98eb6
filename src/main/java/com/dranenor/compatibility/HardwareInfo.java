/*
 * Returns the device's hardware name as Build.HARDWARE reports it.
 */
package com.dranenor.compatibility;

import android.os.Build;

public class HardwareInfo {
    public static String getHardware() {
        return Build.HARDWARE;
    }
}
