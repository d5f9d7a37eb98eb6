/*
 * Tagged logging at verbose, info, warn and error levels, plus a check of whether a component logs
 * at a level.
 */
package com.dranenor.delegates;

public interface Logger {
	public void verbose(String tag, String message);
	public void warn(String tag, String message);
	public void error(String tag, String message);
	public void errorWithCause(String tag, String message, Throwable err);
	public void info(String tag, String message);
	public boolean isLoggable(String component, int level);
}
