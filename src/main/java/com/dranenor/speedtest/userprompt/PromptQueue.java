/*
 * First-in first-out prompt queue whose head is the current prompt, with a single listener slot.
 */
package com.dranenor.speedtest.userprompt;

import java.util.LinkedList;

public class PromptQueue implements PromptManager {
    private LinkedList<Prompt> prompts = new LinkedList<Prompt>();
    private PromptListener listener;

    /**
     * Removes the first equal entry and notifies on any removal, even of a prompt that is not at
     * the head.
     */
    public void removePrompt(Prompt prompt) {
        if (prompts.remove(prompt)) {
            notifyListener();
        }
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
        return prompts.isEmpty() ? null : prompts.getFirst();
    }

    /**
     * Returns whether the queue was empty, since only then does the new prompt become the head and
     * call for a notice.
     */
    protected boolean enqueuePrompt(Prompt prompt) {
        boolean wasEmpty = prompts.isEmpty();

        prompts.add(prompt);

        return wasEmpty;
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onPromptChanged();
        }
    }
}
