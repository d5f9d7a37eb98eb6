/*
 * Logger that passes every call unchanged to android.util.Log, so output goes to logcat under the
 * given tag.
 */
package com.dranenor.delegates;

import android.util.Log;

public class LogcatLogger implements Logger {
	@Override
	public void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	@Override
	public void warn(String tag, String message) {
		Log.w(tag, message);
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void errorWithCause(String tag, String message, Throwable err) {
		Log.e(tag, message, err);
	}

	@Override
	public void info(String tag, String message) {
		Log.i(tag, message);
	}

	/**
	 * The component is used as the Log tag, and level takes the Log constants such as Log.DEBUG.
	 */
	@Override
	public boolean isLoggable(String component, int level) {
		return Log.isLoggable(component, level);
	}
}
