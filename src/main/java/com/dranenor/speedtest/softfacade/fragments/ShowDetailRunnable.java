package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtestengine.SpeedTestResult;

class ShowDetailRunnable implements Runnable {
    final ResultsFragment fragment;
    final SpeedTestResult result;

    ShowDetailRunnable(ResultsFragment resultsFragment, SpeedTestResult speedTestResult) {
        super();
        fragment = resultsFragment;
        result = speedTestResult;
    }

    /**
     * Fills the detail view before sliding. Setting detailShown lets isEnabled close this page
     * later.
     */
    public void run() {
        fragment.showResult(result);
        fragment.pageContainer.slide(0, fragment.screenWidth);
        fragment.detailShown = true;
    }
}
