/*
 * Shows upgrade prompts and receives each prompt's result once it closes.
 */
package com.dranenor.speedtest.userprompt;

public interface UpgradePromptManager extends PromptManager {
    void showUpgradePrompt(String version);

    void onUpgradeResult(UpgradePrompt prompt);
}
