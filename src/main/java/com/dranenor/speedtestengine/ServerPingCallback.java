/*
 * Handles the outcome of one latency check for one server on behalf of a ServerSelector, and acts
 * only while it is the selector's current callback. Success or failure clears that callback and
 * asks the selector to ping the next server. Success may first record this server as the best.
 */
package com.dranenor.speedtestengine;

import android.util.Log;

class ServerPingCallback implements LatencyCallback {

  final ServerSelector selector;
  private final LatencyChecker pingTest;
  private final Server server;

  public ServerPingCallback(ServerSelector selector,
                     LatencyChecker pingTest, Server server) {
    this.selector = selector;
    this.pingTest = pingTest;
    this.server = server;
  }

  @Override
  public void onSuccess(long latency) {
    if (selector.pingCallback == this) {
      selector.pingCallback = null;
      if (server.isUsable()) {
        // A usable server's rank is subtracted, e.g. 120 ms with rank 20 competes as 100.
        latency -= server.getRank();
      }
      if (latency < selector.bestLatency) {
        selector.bestLatency = latency;
        selector.bestServer = server;
        Log.v("ServerSelector", String.format("New server chosen based on ping: %s with ping %d",
            selector.bestServer.getUrl(), selector.bestLatency));
      }
      // pingCallback is cleared before pingNext so the next callback can become the current one.
      selector.pingNext();
    }
  }

  @Override
  public void onFailure() {
    if (selector.pingCallback == this) {
      selector.pingCallback = null;
      selector.pingNext();
    }
  }
}
