/*
 * Upgrade offer for one version that resolves exactly once. Upgrade, decline or cancel records the
 * result, detaches from the manager and reports back, and later calls do nothing because the
 * manager reference is already null. The result starts as Cancel.
 */
package com.dranenor.speedtest.userprompt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dranenor.speedtest.app.VersionNumber;

public class UpgradePrompt implements Prompt {
    private UpgradePromptManager manager;
    private final VersionNumber version;
    private UpgradeResult result = UpgradeResult.Cancel;

    public UpgradePrompt(UpgradePromptManager manager, VersionNumber version) {
        if (manager == null) {
            throw new NullPointerException("manager is null");
        }

        if (version == null) {
            throw new NullPointerException("Version is null");
        }

        this.manager = manager;
        this.version = version;
    }

    @Override
    public long getId() {
        // The UpgradePrompt will never compare the same with another prompt so long as its
        // implemented with an object reference
        return System.identityHashCode(this);

    }

    @Override
    public PromptView createView(PromptViewFactory factory) {
        return factory.createUpgradeView(this);
    }

    public UpgradeResult getResult() {
        return result;
    }

    public VersionNumber getVersion() {
        return version;
    }

    public void upgrade(Context context) {
        // Checked before the manager, so a null context throws even if the prompt has already
        // resolved.
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        if (manager != null) {
            result = UpgradeResult.Upgrade;

            UpgradePromptManager mgr = manager;
            // Cleared before the store opens and before the callback, so a repeated click cannot
            // report a second result.
            manager = null;

            // The store opens before the manager hears the result, so the manager's listener runs
            // after the activity start request.
            openStore(context);

            mgr.onUpgradeResult(this);
        }
    }

    public void decline() {
        if (manager != null) {
            result = UpgradeResult.Decline;

            UpgradePromptManager mgr = manager;
            manager = null;
            mgr.onUpgradeResult(this);
        }
    }

    public void cancel() {
        if (manager != null) {
            result = UpgradeResult.Cancel;

            UpgradePromptManager mgr = manager;
            manager = null;
            mgr.onUpgradeResult(this);
        }
    }

    protected void openStore(Context context) {
        String packageName = context.getPackageName();

        // Tries the market: scheme first and falls back to the web store page when no activity
        // handles it; a failure in the fallback is not caught.
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
