package com.dranenor.framework;

import java.util.ArrayList;

/**
 * Starts or stops every registered component in registration order.
 */
public class LifecycleRegistry<T extends Lifecycle> extends ListenerRegistry<T> {

	public void startAll()
	{
		ArrayList<T> listeners = beginIteration();
		try {
			for (T l : listeners) {
				l.start();
			}
		}
		finally {
			// Ending in finally keeps the iteration depth balanced even if a component throws.
			endIteration(listeners);
		}
	}

	public void stopAll()
	{
		ArrayList<T> listeners = beginIteration();
		try {
			for (T l : listeners) {
				l.stop();
			}
		}
		finally {
			endIteration(listeners);
		}
	}

	public void register(T component)
	{
		addListener(component);
	}

	@Override
	public void addListener(T listener)
	{
		// Registering a component twice keeps one entry.
		removeListener(listener);
		super.addListener(listener);
	}
}
