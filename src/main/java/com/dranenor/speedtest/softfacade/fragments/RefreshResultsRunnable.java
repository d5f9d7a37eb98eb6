/*
 * Runnable wrapper that calls resetTabMargins on a ResultsFragment when run.
 */
package com.dranenor.speedtest.softfacade.fragments;

class RefreshResultsRunnable implements Runnable {
    final ResultsFragment fragment;

    RefreshResultsRunnable(ResultsFragment resultsFragment) {
        super();
        fragment = resultsFragment;
    }

    public void run() {
        fragment.resetTabMargins();
    }
}
