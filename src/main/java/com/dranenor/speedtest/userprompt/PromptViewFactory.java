/*
 * Builds the dialog fragment that matches each kind of prompt. Every fragment gets the shared
 * fragment manager and, in its arguments under key_prompt_id, the prompt's id, which
 * PromptDialogFragment reads back in onCreate to rebind the live prompt. Each prompt's createView
 * chooses which create method is called.
 */
package com.dranenor.speedtest.userprompt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PromptViewFactory {
    private final android.support.v4.app.FragmentManager fragmentManager;

    public PromptViewFactory(android.support.v4.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public PromptView createUpgradeView(UpgradePrompt prompt) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();

        attachPrompt(fragment, prompt);

        return fragment;
    }

    public PromptView createOneTimeView(OneTimePrompt prompt) {
        OneTimeDialogFragment fragment = new OneTimeDialogFragment();

        attachPrompt(fragment, prompt);

        return fragment;
    }

    public PromptView createFeedbackView(FeedbackPrompt prompt) {
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();

        attachPrompt(fragment, prompt);

        return fragment;
    }

    public PromptView createLockoutView(LockoutPrompt prompt) {
        LockoutDialogFragment fragment = new LockoutDialogFragment();

        attachPrompt(fragment, prompt);

        return fragment;
    }

    protected void attachPrompt(PromptDialogFragment<?> fragment, Prompt prompt) {
        fragment.setFragmentManager(fragmentManager);
        putPromptId(fragment, prompt);
    }

    /**
     * Stores only the id, not the prompt itself, so the fragment must find the prompt again
     * through the application.
     */
    protected void putPromptId(Fragment fragment, Prompt prompt) {
        final Bundle args = new Bundle();

        args.putLong("key_prompt_id", prompt.getId());

        fragment.setArguments(args);
    }
}
