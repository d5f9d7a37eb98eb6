package com.dranenor.speedtestengine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts messages from the server to whomever is listening in the application.
 */
public class ServerMessenger {

  public static String ACTION_NEW_SERVER_MESSAGE = "com.dranenor.speedtestengine.action.NEW_SERVER_MESSAGE";
  public static String EXTRA_MESSAGE_TYPE = "com.dranenor.speedtestengine.extra.MESSAGE_TYPE";

  private LocalBroadcastManager broadcastManager;

  public ServerMessenger(LocalBroadcastManager broadcastManager) {
    this.broadcastManager = broadcastManager;
  }

  /**
   * Wraps the text in a VersionInfo bundle and sends it with message type 0.
   */
  public void sendServerMessage(String message) {
    VersionInfo versionInfo = new VersionInfo(message);
    broadcast(0, versionInfo.getBundle());
  }

  /**
   * Sends with message type 1, carrying the timestamp and message as a TimestampedMessage bundle.
   */
  public void sendErrorMessage(String timestamp, String message) {
    TimestampedMessage ts = new TimestampedMessage(timestamp, message);
    broadcast(1, ts.getBundle());
  }

  /**
   * Receivers read EXTRA_MESSAGE_TYPE (0 for server, 1 for error) to know how to unpack the nested
   * bundle.
   */
  private void broadcast(int type, Bundle extras) {
    Intent intent = new Intent(ACTION_NEW_SERVER_MESSAGE);
    intent.putExtra(EXTRA_MESSAGE_TYPE, type);
    intent.putExtra("com.dranenor.speedtestengine.extra.MESSAGE", extras);
    broadcastManager.sendBroadcast(intent);
  }
}
