package com.dranenor.speedtest.userprompt;

import android.os.Bundle;

import com.dranenor.speedtest.SpeedTestApplication;

public abstract class PromptDialogFragment<T> extends android.support.v4.app.k implements PromptView {
    private long promptId;
    private T prompt;
    private android.support.v4.app.w fragmentManager;
    private boolean resumed = false;

    public PromptDialogFragment() {
    }

    public void setFragmentManager(android.support.v4.app.w fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Bundle args = i();

        // Only the id survives in arguments. The prompt is adopted only if the manager's current
        // prompt still has this id; otherwise getPrompt stays null.
        promptId = args.getLong("key_prompt_id");

        SpeedTestApplication app = (SpeedTestApplication) j().getApplication();
        PromptManager mgr = app.getUserPrompt();
        Prompt currentPrompt = mgr.currentPrompt();

        if (currentPrompt != null && currentPrompt.getId() == promptId) {
            setPrompt(currentPrompt);
        }
    }

    @Override
    public void show() {
        if (fragmentManager != null) {
            android.support.v4.app.w fm = fragmentManager;
            // Cleared before use, so the view can be shown at most once.
            fragmentManager = null;

            a(fm, getFragmentTag());
        }
    }

    @Override
    public void a() {
        // When l() is null, clearing the manager turns a later show() into a no-op.
        if (l() == null) {
            fragmentManager = null;
        } else {
            super.a();
        }
    }

    @Override
    public boolean matches(Prompt prompt) {
        return prompt != null && promptId == prompt.getId();
    }

    @Override
    public void s() {
        super.s();
        // Set after the base call and cleared before it; click handling runs only in between.
        resumed = true;
    }

    @Override
    public void t() {
        resumed = false;
        super.t();
    }

    protected void setPrompt(Prompt prompt) {
        // Unchecked cast, so a prompt of the wrong type fails only where a subclass uses it.
        this.prompt = (T) prompt;
    }

    protected T getPrompt() {
        return prompt;
    }

    protected boolean isResumed() {
        return resumed;
    }

    protected abstract String getFragmentTag();
}
