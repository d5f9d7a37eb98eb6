package com.dranenor.speedtest.userprompt;

import android.content.DialogInterface;

/**
 * Dialog click handler that forwards button presses to subclasses only while its fragment is
 * resumed and drops clicks that arrive otherwise.
 */
public abstract class PromptClickListener implements DialogInterface.OnClickListener {
    final PromptDialogFragment fragment;

    protected PromptClickListener(PromptDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (fragment.isPromptResumed()) {
            onDialogButton(dialog, which);
        }
    }

    protected abstract void onDialogButton(DialogInterface dialog, int which);
}
