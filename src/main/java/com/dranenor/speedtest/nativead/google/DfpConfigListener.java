/*
 * Forwards each ConfigProvider event to the owning DfpAdProvider's onConfigUpdated, so that
 * provider's ad unit id follows configuration changes.
 */
package com.dranenor.speedtest.nativead.google;

import com.dranenor.framework.Listener;
import com.dranenor.speedtestengine.config.ConfigProvider;

class DfpConfigListener implements Listener<ConfigProvider> {

    final DfpAdProvider owner;

    DfpConfigListener(DfpAdProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(ConfigProvider config) {
        owner.onConfigUpdated(config);
    }
}
