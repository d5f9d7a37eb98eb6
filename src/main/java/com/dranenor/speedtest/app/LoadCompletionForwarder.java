/*
 * Listener handed to each LibraryLoadJob: it drops the coordinator's reference to the finished job
 * before passing the job to onLoadFinished.
 */
package com.dranenor.speedtest.app;

import com.dranenor.framework.Listener;

class LoadCompletionForwarder implements Listener<LibraryLoadJob> {
    final LibraryLoadCoordinator coordinator;

    LoadCompletionForwarder(LibraryLoadCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void onEvent(LibraryLoadJob result) {
        coordinator.currentLoader = null;
        coordinator.onLoadFinished(result);
    }
}
