package com.dranenor.framework;

/**
 * Pause and resume hooks that LifecycleRegistry invokes across all registered components.
 */
public interface Lifecycle {

	void onPause();

	public void onResume();

}
