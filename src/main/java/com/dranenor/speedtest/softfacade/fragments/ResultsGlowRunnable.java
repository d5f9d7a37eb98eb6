/*
 * Sets both glow views of a ResultsFragment to the content layout's width less 6 dp. For example,
 * 720 px at 2 px per dp gives 708 px. It reads getWidth, so it must run after layout.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtest.SpeedTestApplication;

class ResultsGlowRunnable implements Runnable {
    final ResultsFragment fragment;

    ResultsGlowRunnable(ResultsFragment resultsFragment) {
        super();
        fragment = resultsFragment;
    }

    public void run() {
        fragment.topGlowView.setGlowWidth(fragment.contentLayout.getWidth() - SpeedTestApplication.dpToPx(6F));
        fragment.bottomGlowView.setGlowWidth(fragment.contentLayout.getWidth() - SpeedTestApplication.dpToPx(6F));
    }
}
