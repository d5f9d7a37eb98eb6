/*
 * Dialog fragment for lockout prompts that shows a title and message with no buttons and cannot be
 * cancelled, so it stays up until code dismisses it.
 */
package com.dranenor.speedtest.userprompt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class LockoutDialogFragment extends PromptDialogFragment<LockoutPrompt> {
    private static final String TAG = LockoutPrompt.class.getSimpleName();

    public LockoutDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here, before onCreateDialog builds the dialog, so the back key cannot close it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LockoutPrompt prompt = getPrompt();

        // With no bound prompt the dialog is empty, with neither a title nor a message.
        if (prompt != null) {
            String message = prompt.getMessage();

            if (message != null) {
                builder.setMessage(message);
            }

            String title = prompt.getTitle();

            if (title != null) {
                builder.setTitle(title);
            }
        }

        // No cancel, no ok!
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    protected String getFragmentTag() {
        return "fragment_tag_LockoutPromptView";
    }

}
