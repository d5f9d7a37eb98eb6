/*
 * Adapts ActivityListener so a subclass writes only execute, which runs on every onPause.
 * onResume, onActivityCreated and onViewDestroyed are left empty.
 */
package com.dranenor.framework;

import android.app.Activity;

/**
 * A lifecycle component that runs one action when its screen pauses.
 * The other hooks do nothing.
 */
public abstract class PauseAction implements ActivityListener {

	public abstract void execute();

	@Override
	public void onPause() {
		execute();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onViewDestroyed() {
	}
}
