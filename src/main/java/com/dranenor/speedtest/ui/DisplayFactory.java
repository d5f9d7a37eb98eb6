/*
 * Returns a new NullResultDisplay on every call, ignoring the context.
 */
package com.dranenor.speedtest.ui;

import android.content.Context;

public class DisplayFactory {
    public ResultDisplay createDisplay(Context context) {
        return  new NullResultDisplay();
    }
}
