/*
 * Listens to a LibraryLoader and calls the handler's onRegistered when the loader reports success.
 * A failed load produces no call and changes no state.
 */
package com.dranenor.speedtestengine;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.app.LibraryLoader;

class LibraryLoadListener implements Listener<LibraryLoader> {
    final SpeedTestHandler owner;

    LibraryLoadListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(LibraryLoader loader) {
        // Only a registered status is acted on; any other status is ignored.
        if (loader.isSucceeded()) {
            owner.onRegistered();
        }
    }
}
