package com.dranenor.speedtest.softfacade.fragments;

class UpdateSortRunnable implements Runnable {
    final BaseResultsFragment fragment;
    final ResultSortOrder sortOrder;

    UpdateSortRunnable(BaseResultsFragment baseresultsfragment, ResultSortOrder resultsortorder) {
        super();
        fragment = baseresultsfragment;
        sortOrder = resultsortorder;
    }

    /**
     * The adapter reads its data from tabSelector, so setting the state applies the new order.
     */
    public void run() {
        fragment.tabSelector.setSortOrder(sortOrder);
    }
}
