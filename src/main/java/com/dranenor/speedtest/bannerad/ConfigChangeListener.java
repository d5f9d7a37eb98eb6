/*
 * Forwards config changes to its banner controller only while it is still that controller's
 * current config listener, so a detached listener does nothing.
 */
package com.dranenor.speedtest.bannerad;

import com.dranenor.framework.Listener;
import com.dranenor.speedtestengine.config.ConfigProvider;

public class ConfigChangeListener implements Listener<ConfigProvider> {
	final BannerAdController owner;

	protected ConfigChangeListener(BannerAdController controller) {
		owner = controller;
	}

	@Override
	public void onEvent(ConfigProvider provider) {
		if (owner.configListener == this) {
			owner.onConfigChanged();
		}
	}
}
