/*
 * Receives a ServerSelector's outcome: either the chosen server, or that none was found.
 */
package com.dranenor.speedtestengine;

public interface ServerSelectorListener {
	void onServerSelected(Server server);
	void onNoServerFound();
}
