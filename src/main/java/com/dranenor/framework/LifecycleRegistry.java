package com.dranenor.framework;

import java.util.ArrayList;

/**
 * Pauses or resumes every registered component in registration order.
 */
public class LifecycleRegistry<T extends Lifecycle> extends ListenerRegistry<T> {

	public void pauseAll()
	{
		ArrayList<T> listeners = beginIteration();
		try {
			for (T l : listeners) {
				l.onPause();
			}
		}
		finally {
			// Ending in finally keeps the iteration depth balanced even if a component throws.
			endIteration(listeners);
		}
	}

	public void resumeAll()
	{
		ArrayList<T> listeners = beginIteration();
		try {
			for (T l : listeners) {
				l.onResume();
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
