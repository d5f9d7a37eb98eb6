/*
 * Passes readiness events to its controller only while it is still that controller's registered
 * readiness listener, so a replaced or cleared listener ignores them.
 */
package com.dranenor.speedtest.bannerad;

import com.dranenor.framework.Listener;

public class ReadinessChangeListener implements Listener<BannerAdReadiness> {
	final BannerAdController owner;

	protected ReadinessChangeListener(BannerAdController controller) {
		owner = controller;
	}

	@Override
	public void onEvent(BannerAdReadiness value) {
		if (owner.readinessListener == this) {
			owner.onReadinessChanged();
		}
	}
};
