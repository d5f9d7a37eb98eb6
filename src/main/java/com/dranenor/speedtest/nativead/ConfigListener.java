package com.dranenor.speedtest.nativead;

import com.dranenor.framework.Listener;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.ConfigValues;

/**
 * Responds to the update event when config values change and applies
 * them to the manager.
 */
class ConfigListener implements Listener<ConfigProvider> {

    final AdManager manager;

    ConfigListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(ConfigProvider obj) {
        // A null config is ignored, so the current values remain.
        ConfigValues config = obj.getConfig();
        if (config != null) {
            // Runs once from the AdManager constructor and again on each provider update.
            manager.applyConfig(config);
        }
    }

}
