/*
 * Callback fired when a manager's current prompt may have changed.
 */
package com.dranenor.speedtest.userprompt;

public interface PromptListener {
    void onPromptChanged();
}
