/*
 * start begins loading, isSucceeded reports the outcome, and the callback is told when loading
 * finishes.
 */
package com.dranenor.speedtest.app;

import com.dranenor.framework.Listener;

/**
 * Loads the native libraries once; the engine waits for its callback before it prepares.
 */
public interface LibraryLoader {
	void start();

	boolean isSucceeded();

	void setCallback(Listener<LibraryLoader> callback);
}
