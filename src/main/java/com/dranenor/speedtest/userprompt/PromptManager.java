/*
 * Minimal contract: set or clear a listener and query the current prompt.
 */
package com.dranenor.speedtest.userprompt;

public interface PromptManager {
    void setListener(PromptListener listener);

    void clearListener();

    Prompt currentPrompt();
}
