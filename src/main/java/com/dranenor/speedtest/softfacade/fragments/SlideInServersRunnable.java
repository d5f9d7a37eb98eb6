/*
 * Marks the server list as shown, so back presses close it, and slides the page container one
 * screen width.
 */
package com.dranenor.speedtest.softfacade.fragments;

final class SlideInServersRunnable implements Runnable {
    final ServerSelectionFragment owner;

    SlideInServersRunnable(ServerSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.serversShown = true;
        this.owner.pageContainer.slide(0, this.owner.screenWidth);
    }
}
