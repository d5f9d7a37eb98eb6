/*
 * Holds the current engine configuration and notifies registered listeners when it changes.
 * setConfig does not store the value directly: it posts a ConfigUpdateTask to the scheduler given
 * at construction, and that task writes the field and dispatches to listeners on the scheduler's
 * thread.
 */
package com.dranenor.speedtest.app;

import com.dranenor.framework.Listener;
import com.dranenor.framework.Scheduler;
import com.dranenor.framework.ValueDispatcher;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.ConfigValues;

public class ConfigHolder implements ConfigProvider {

    ConfigValues config;
    final ValueDispatcher<ConfigProvider> listeners = new ValueDispatcher();
    private final Scheduler mainThread;

    public ConfigHolder(Scheduler mainThread) {
        this.mainThread = mainThread;
    }

    //TODO: put a mutex around this
    @Override
    public void setConfig(ConfigValues config) {
        mainThread.post(new ConfigUpdateTask(this, config));
    }

    @Override
    public ConfigValues getConfig() {
        // Returns null until the first posted update has run, and still returns the previous value
        // between a setConfig call and the run of its task.
        return config;
    }

    //TODO: put a mutex around this
    @Override
    public void addListener(Listener<ConfigProvider> listener) {
        listeners.addListener(listener);
    }

    //TODO: put a mutex around this
    @Override
    public void removeListener(Listener<ConfigProvider> listener) {
        listeners.removeListener(listener);
    }
}
