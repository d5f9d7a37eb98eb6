/*
 * Back-button click listener that asks the owning fragment to slide its server list out of view.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final ServerSelectionFragment owner;

    BackClickListener(ServerSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.slideOutServers();
    }
}
