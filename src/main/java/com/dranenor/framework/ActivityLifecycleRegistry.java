package com.dranenor.framework;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Adds activity and update broadcasts on top of pause and resume for ActivityListener components.
 */
public class ActivityLifecycleRegistry extends LifecycleRegistry<ActivityListener>
{
	public void dispatchActivity(Activity activity)
	{
		ArrayList<ActivityListener> listeners = beginIteration();
		try {
			for (ActivityListener l : listeners) {
				l.onActivity(activity);
			}
		}
		finally {
			// Ending in finally keeps the registry writable after a listener throws.
			endIteration(listeners);
		}
	}

	public void dispatchUpdate()
	{
		ArrayList<ActivityListener> listeners = beginIteration();
		try {
			for (ActivityListener l : listeners) {
				l.onActivityUpdate();
			}
		}
		finally {
			endIteration(listeners);
		}
	}
}
