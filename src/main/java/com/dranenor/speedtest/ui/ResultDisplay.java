/*
 * Contract for clearing a display and presenting one PlaceholderResult.
 */
package com.dranenor.speedtest.ui;

import com.dranenor.speedtestengine.PlaceholderResult;

public interface ResultDisplay {
    void reset();
    void showResult(PlaceholderResult result);
}
