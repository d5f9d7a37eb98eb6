/*
 * Holds at most one upgrade prompt. A version string produces a prompt only when it is newer than
 * the installed build and not already handled. The prompt's result clears it, and only a decline
 * is written to the store, so that version stops being offered.
 */
package com.dranenor.speedtest.userprompt;

import android.content.Context;

import com.dranenor.speedtest.app.AppVersionInfo;
import com.dranenor.speedtest.app.VersionNumber;

public class UpgradePromptManagerImpl implements UpgradePromptManager {
    private final Context context;
    private final NewestVersionStore store;

    private PromptListener listener;
    private Prompt currentPrompt;
    /**
     * Last version offered by this instance. It is never cleared, so an equal or lower version is
     * not offered again even after the prompt closes.
     */
    private VersionNumber currentVersion;

    public UpgradePromptManagerImpl(Context context,
            NewestVersionStore store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    @Override
    public Prompt currentPrompt() {
        return currentPrompt;
    }

    @Override
    public void showUpgradePrompt(String version) {
        VersionNumber installedVersion = getInstalledVersion();
        VersionNumber foundVersion = new VersionNumber(version);

        // A null installed version or version string blocks the prompt, as does any found version
        // that is not strictly higher than the installed one.
        if (installedVersion != null
                && version != null
                && (foundVersion.compareTo(installedVersion) >= 1)
                && !isAlreadyHandled(foundVersion)) {
            currentPrompt = createPrompt(foundVersion);
            currentVersion = foundVersion;
            notifyListener();
        }
    }

    @Override
    public void onUpgradeResult(UpgradePrompt prompt) {
        if (prompt != null && prompt == currentPrompt) {
            currentPrompt = null;
            if (prompt.getResult() == UpgradeResult.Decline) {
                store.setNewestVersion(prompt.getVersion());
            }
            notifyListener();
        }
    }

    protected UpgradePrompt createPrompt(VersionNumber version) {
        return new UpgradePrompt(this, version);
    }

    protected VersionNumber getInstalledVersion() {
        return new AppVersionInfo(context).getVersionWithCode();
    }

    private boolean isAlreadyHandled(VersionNumber version) {
        // A compareTo result above -1 means the remembered version is equal or higher; the store
        // check covers versions declined earlier.
        return (currentVersion != null && currentVersion.compareTo(version) > -1)
            || store.isOlderThanNewest(version);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPromptChanged();
        }
    }
}
