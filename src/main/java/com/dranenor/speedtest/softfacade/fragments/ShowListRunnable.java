/*
 * Slides the results page container using the screen width, the same call HideSlideRunnable makes
 * for the server list.
 */
package com.dranenor.speedtest.softfacade.fragments;

class ShowListRunnable implements Runnable {
    final ResultsFragment fragment;

    ShowListRunnable(ResultsFragment resultsFragment) {
        super();
        fragment = resultsFragment;
    }

    public void run() {
        fragment.pageContainer.slide(fragment.screenWidth, -fragment.screenWidth);
    }
}
