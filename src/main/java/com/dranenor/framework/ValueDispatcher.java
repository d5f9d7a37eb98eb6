/*
 * Delivers one value to the onEvent of every registered listener in registration order, iterating
 * a snapshot that listeners may modify.
 */
package com.dranenor.framework;

import java.util.ArrayList;

public class ValueDispatcher<T> extends ListenerRegistry<Listener<T>>
{
	public void dispatch(T value)
	{
		ArrayList<Listener<T>> listeners = beginIteration();
		try {
			for (Listener<T> l : listeners) {
				l.onEvent(value);
			}
		}
		finally {
			endIteration(listeners);
		}
	}
}
