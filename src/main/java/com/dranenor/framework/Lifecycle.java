package com.dranenor.framework;

/**
 * Start and stop hooks that LifecycleRegistry invokes across all registered components.
 */
public interface Lifecycle {

	void start();

	public void stop();

}
