/*
 * Main-thread task that puts back the saved unit tab and selection mode on the owning fragment's
 * tools page. onResume posts it, so it runs after onResume returns. It sizes the tab glow to the
 * Mbps tab and clicks the tab for the stored speed unit. Then it lights the tile for
 * selectionMode, with an animated glow.
 */
package com.dranenor.speedtest.softfacade.fragments;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.BandwidthUnit;

final class InitialStateRunnable implements Runnable {
    final ServerSelectionFragment owner;

    InitialStateRunnable(ServerSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.tabGlow.setGlowWidth(this.owner.mbpsLayout.getWidth());
        if (SpeedTestApplication.instance.getSpeedUnit() == BandwidthUnit.Mbps) {
            this.owner.onClick(this.owner.mbpsLayout);
        } else {
            this.owner.onClick(this.owner.kbsLayout);
        }

        switch(this.owner.selectionMode) {
            case Favorite:
                this.owner.highlightFavorite();
                this.owner.highlightFavoriteGlow(true);
                break;
            case Autoselect:
                this.owner.highlightAutoSelect();
                this.owner.highlightAutoSelectGlow(true);
                break;
            case ChangeServer:
                this.owner.highlightChangeServer();
                this.owner.highlightChangeServerGlow(true);
        }

    }
}
