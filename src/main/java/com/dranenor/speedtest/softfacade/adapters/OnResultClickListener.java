/*
 * Callback receiving the SpeedTestResult built from a tapped results row.
 */
package com.dranenor.speedtest.softfacade.adapters;

import com.dranenor.speedtestengine.SpeedTestResult;

public interface OnResultClickListener {
    void onResultClick(SpeedTestResult resultCursor);
}
