package com.dranenor.speedtest.softfacade.fragments;

class RefreshResultsRunnable implements Runnable {
    final BaseResultsFragment fragment;

    RefreshResultsRunnable(BaseResultsFragment baseresultsfragment) {
        super();
        fragment = baseresultsfragment;
    }

    /**
     * Posted from updateEmptyState, so margins reset after the list controls become visible.
     */
    public void run() {
        fragment.resetTabMargins();
    }
}
