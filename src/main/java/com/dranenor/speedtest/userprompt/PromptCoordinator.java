/*
 * Single entry point that adds the four show requests to the plain prompt manager contract.
 */
package com.dranenor.speedtest.userprompt;

public interface PromptCoordinator extends PromptManager {
    void showUpgradePrompt(String version);

    void showOneTimePrompt(String timestamp, String message);

    void showFeedbackPrompt(String message);

    void showLockoutPrompt();
}
