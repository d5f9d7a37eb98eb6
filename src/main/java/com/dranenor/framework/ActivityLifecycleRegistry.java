/*
 * Lifecycle registry that also sends activity creation and view destruction to every registered
 * ActivityListener, in registration order.
 */
package com.dranenor.framework;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Adds activity-created and view-destroyed broadcasts on top of pause and resume for
 * ActivityListener components.
 */
public class ActivityLifecycleRegistry extends LifecycleRegistry<ActivityListener>
{
	public void dispatchActivityCreated(Activity activity)
	{
		// Listeners added or removed inside a callback go to a copy of the list. endIteration sits
		// in finally, so the iteration is closed even when a listener throws.
		ArrayList<ActivityListener> listeners = beginIteration();
		try {
			for (ActivityListener l : listeners) {
				l.onActivityCreated(activity);
			}
		}
		finally {
			endIteration(listeners);
		}
	}

	public void dispatchViewDestroyed()
	{
		ArrayList<ActivityListener> listeners = beginIteration();
		try {
			for (ActivityListener l : listeners) {
				l.onViewDestroyed();
			}
		}
		finally {
			endIteration(listeners);
		}
	}
}
