/*
 * Listens on the local broadcast channel for server messages and turns each into a prompt. Message
 * type 0 carries a version and shows the upgrade prompt; type 1 carries a timestamped message and
 * shows the one-time prompt. Registration is a separate step after construction, and only intents
 * with the new-server-message action reach onReceive.
 */
package com.dranenor.speedtest.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.dranenor.speedtestengine.ServerMessenger;
import com.dranenor.speedtestengine.TimestampedMessage;
import com.dranenor.speedtestengine.VersionInfo;

public class TestEventReceiver extends BroadcastReceiver {
    private final PromptCoordinator prompts;
    private final LocalBroadcastManager broadcastManager;

    public TestEventReceiver(PromptCoordinator prompts, LocalBroadcastManager broadcastManager) {
        this.prompts = prompts;
        this.broadcastManager = broadcastManager;
    }

    public void register() {
        broadcastManager.registerReceiver(this, new IntentFilter(
                ServerMessenger.ACTION_NEW_SERVER_MESSAGE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as -1, which matches neither branch, so the intent is ignored; any
        // other unknown type is ignored the same way.
        int messageType = intent.getIntExtra(
                ServerMessenger.EXTRA_MESSAGE_TYPE, -1);
        // The payload is read before the type is checked, and it is null when the extra is
        // missing.
        Bundle payload = intent.getBundleExtra(
                "com.dranenor.speedtestengine.extra.MESSAGE");

        if (messageType == 0) {
            handleNewVersion(payload);
        } else if (messageType == 1) {
            handleOneTimeMessage(payload);
        }
    }

    private void handleNewVersion(Bundle payload) {
        VersionInfo event = new VersionInfo(payload);
        prompts.showUpgradePrompt(event.getVersion());
    }

    private void handleOneTimeMessage(Bundle payload) {
        TimestampedMessage event = new TimestampedMessage(payload);
        prompts.showOneTimePrompt(event.getTimestamp(), event.getMessage());
    }
}
