/*
 * Contract for reading and replacing a ConfigValues instance, with listeners registered against
 * the provider itself.
 */
package com.dranenor.speedtestengine.config;

import com.dranenor.framework.Listener;

public interface ConfigProvider {
    public abstract ConfigValues getConfig();
	public abstract void setConfig(ConfigValues config);
	
	public abstract void addListener(Listener<ConfigProvider> listener);
	public abstract void removeListener(Listener<ConfigProvider> listener);
}
