/*
 * Feedback message shown as an info dialog; confirming and declining both remove it from its
 * queue, which lets the next queued message become current.
 */
package com.dranenor.speedtest.userprompt;

public class FeedbackPrompt implements Prompt, DialogPrompt {
    private final FeedbackPromptManager manager;
    private final String message;

    public FeedbackPrompt(FeedbackPromptManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * The factory builds a FeedbackDialogFragment and stores this prompt's id in it.
     */
    @Override
    public PromptView createView(PromptViewFactory factory) {
        return factory.createFeedbackView(this);
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void onConfirm() {
        manager.removePrompt(this);
    }

    @Override
    public void onDecline() {
        manager.removePrompt(this);
    }
}
