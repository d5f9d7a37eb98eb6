/*
 * Carries RetrieveServerListTask's outcome: success stays null until handleResult sets it, and
 * then run invokes the optional completion runnable.
 */
package com.dranenor.speedtestengine;

public class ServerListCallback {
	protected Boolean success = null;
	protected Runnable completionCallback = null;

	public void run() {
		if (completionCallback != null) {
			completionCallback.run();
		}
	}

	public void setCompletionCallback(Runnable completionCallback) {
		this.completionCallback = completionCallback;
	}

	public Boolean getSuccess() {
		return success;
	}
}
