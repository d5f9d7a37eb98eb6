package com.dranenor.speedtest.userprompt;

/**
 * Manager for date-stamped prompts built from a timestamp string and a message.
 */
public interface OneTimePromptManager extends PromptManager {

    // This behaves unlike the other prompt manager show prompt functions! In this case it checks
    // if a prompt needs to be created and if it does, one is.
    void showOneTimePrompt(String timestamp, String message);

    // Will be called when the user clicks a button
    void onOneTimePromptClosed(OneTimePrompt prompt);
}
