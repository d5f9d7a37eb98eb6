/*
 * One-time message prompt keyed by its timestamp, which also serves as its id. The first confirm
 * or decline reports to the manager once and then detaches, so later button events do nothing.
 */
package com.dranenor.speedtest.userprompt;

public class OneTimePrompt implements Prompt, DialogPrompt {
    private final long timestamp;
    private final String message;
    /**
     * Not final: notifyClosed clears it, and null marks the prompt as already closed.
     */
    private OneTimePromptManager manager;
    private boolean dismissed = false;

    public OneTimePrompt(OneTimePromptManager manager, long timestamp,
            String message) {
        this.manager = manager;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public long getId() {
        return timestamp;
    }

    @Override
    public PromptView createView(PromptViewFactory factory) {
        return factory.createOneTimeView(this);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getMessage() {
        return message;
    }

    // Confirming marks the prompt as dismissed for good; declining only closes it.
    @Override
    public void onConfirm() {
        if (manager != null) {
            // Set before notifying, so the manager's isDismissed check sees it.
            dismissed = true;
            notifyClosed();
        }
    }

    @Override
    public void onDecline() {
        if (manager != null) {
            notifyClosed();
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    private void notifyClosed() {
        assert manager != null;

        OneTimePromptManager mgr = manager;
        manager = null;

        mgr.onOneTimePromptClosed(this);
    }

}
