package com.dranenor.speedtest.userprompt;

// This just takes the messages and converts them into prompts, there's not much to do here.
public class FeedbackPromptManager extends PromptQueue {
    /**
     * Only a message added to an empty queue notifies; later ones wait their turn.
     */
    public void enqueueFeedback(String message) {
        if (enqueuePrompt(new FeedbackPrompt(this, message))) {
            // The queue was empty, so update listeners
            notifyListener();
        }
    }
}
