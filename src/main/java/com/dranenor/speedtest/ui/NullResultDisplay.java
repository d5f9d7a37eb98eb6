/*
 * ResultDisplay whose reset and showResult do nothing, so results given to it go nowhere.
 */
package com.dranenor.speedtest.ui;

import com.dranenor.speedtestengine.PlaceholderResult;

public class NullResultDisplay implements ResultDisplay {


    @Override
    public void reset() {

    }

    @Override
    public void showResult(PlaceholderResult result) {

    }
}
