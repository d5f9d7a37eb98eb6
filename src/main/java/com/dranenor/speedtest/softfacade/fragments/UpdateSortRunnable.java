/*
 * Applies a given ResultSortOrder to a ResultsFragment's tab selector when run.
 */
package com.dranenor.speedtest.softfacade.fragments;

class UpdateSortRunnable implements Runnable {
    final ResultsFragment fragment;
    final ResultSortOrder sortOrder;

    UpdateSortRunnable(ResultsFragment resultsFragment, ResultSortOrder resultSortOrder) {
        super();
        fragment = resultsFragment;
        sortOrder = resultSortOrder;
    }

    public void run() {
        fragment.tabSelector.setSortOrder(sortOrder);
    }
}
