package com.dranenor.framework;

import android.app.Activity;

/**
 * A lifecycle component that runs one action when its screen pauses (the registry's start()).
 * The other hooks do nothing.
 */
public abstract class Action implements ActivityListener {

	public abstract void execute();

	@Override
	public void start() {
		execute();
	}

	@Override
	public void stop() {
	}

	@Override
	public void onActivity(Activity activity) {
	}

	@Override
	public void onActivityUpdate() {
	}
}
