/*
 * Listens to the engine until it reports that it is prepared, then sets a one-way ready flag,
 * stops listening and dispatches itself to its own listeners.
 */
package com.dranenor.speedtest.bannerad;

import com.dranenor.framework.ValueDispatcher;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.TestListener;

public class BannerAdReadiness extends ValueDispatcher<BannerAdReadiness> {
	private final SpeedTestHandler engine;

	public BannerAdReadiness(SpeedTestHandler engine) {
		this.engine = engine;
		// Field initializers run before this body, so listener is already set here even though it
		// is declared below.
		engine.addListener(listener);
	}

	private final TestListener listener = new ReadinessListenerAdapter(this);
	private boolean ready = false;

	public boolean isReady() {
		return ready;
	}

	final void markReady() {
		ready = true;
		engine.removeListener(listener);
		dispatch(this);
	}
}
