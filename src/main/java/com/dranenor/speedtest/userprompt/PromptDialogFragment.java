/*
 * Base dialog fragment for every prompt view. The factory gives it a fragment manager and a prompt
 * id. onCreate looks up the application's current prompt and binds it only if the ids match, so a
 * recreated fragment for an outdated prompt ends up with no prompt. The resumed flag gates button
 * handling in PromptClickListener.
 */
package com.dranenor.speedtest.userprompt;

import android.os.Bundle;

import com.dranenor.speedtest.SpeedTestApplication;

public abstract class PromptDialogFragment<T> extends android.support.v4.app.DialogFragment implements PromptView {
    private long promptId;
    private T prompt;
    /**
     * Used once: show clears it, so a second show does nothing.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    private boolean resumed = false;

    public PromptDialogFragment() {
    }

    public void setFragmentManager(android.support.v4.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Arguments must be set beforehand, as PromptViewFactory does; they survive fragment
        // recreation, so the id can be read back here.
        promptId = args.getLong("key_prompt_id");

        SpeedTestApplication app = (SpeedTestApplication) getActivity().getApplication();
        PromptManager mgr = app.getUserPrompt();
        Prompt currentPrompt = mgr.currentPrompt();

        if (currentPrompt != null && currentPrompt.getId() == promptId) {
            setPrompt(currentPrompt);
        }
    }

    @Override
    public void show() {
        if (fragmentManager != null) {
            android.support.v4.app.FragmentManager fm = fragmentManager;
            fragmentManager = null;

            show(fm, getFragmentTag());
        }
    }

    @Override
    public void dismiss() {
        // When getFragmentManager() is null, clearing the manager turns a later show() into a no-op.
        if (getFragmentManager() == null) {
            fragmentManager = null;
        } else {
            super.dismiss();
        }
    }

    @Override
    public boolean matches(Prompt prompt) {
        // Matching is by id alone, so prompts that share an id count as the same view.
        return prompt != null && promptId == prompt.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    protected void setPrompt(Prompt prompt) {
        this.prompt = (T) prompt;
    }

    protected T getPrompt() {
        return prompt;
    }

    protected boolean isPromptResumed() {
        return resumed;
    }

    protected abstract String getFragmentTag();
}
