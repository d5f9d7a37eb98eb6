/*
 * Marks the server list as hidden, then slides the page container using the screen width, the same
 * slide ShowListRunnable uses for results.
 */
package com.dranenor.speedtest.softfacade.fragments;

class HideSlideRunnable implements Runnable {
    final ServerSelectionFragment fragment;

    HideSlideRunnable(ServerSelectionFragment serverSelectionFragment) {
        super();
        fragment = serverSelectionFragment;
    }

    public void run() {
        fragment.serversShown = false;
        fragment.pageContainer.slide(fragment.screenWidth, -fragment.screenWidth);
    }
}
