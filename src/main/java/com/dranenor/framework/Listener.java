/*
 * A single-method callback that hands over the object an event concerns.
 */
package com.dranenor.framework;

/**
 * Receives one kind of event, carrying the object it is about.
 */
public interface Listener<T> {
	void onEvent(T value);
}
