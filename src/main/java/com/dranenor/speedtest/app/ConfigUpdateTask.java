/*
 * Runnable posted by ConfigHolder.setConfig that replaces the holder's config before dispatching,
 * so each listener that reads getConfig sees the new value.
 */
package com.dranenor.speedtest.app;

import com.dranenor.speedtestengine.config.ConfigValues;

class ConfigUpdateTask implements Runnable {
    final ConfigHolder owner;
    final ConfigValues newConfig;

    ConfigUpdateTask(ConfigHolder owner, ConfigValues newConfig) {
        this.owner = owner;
        this.newConfig = newConfig;
    }

    @Override
    public void run() {
        owner.config = newConfig;
        owner.listeners.dispatch(owner);
    }
}
