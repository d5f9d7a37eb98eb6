/*
 * Base dialog fragment for DialogPrompt views that shows the prompt's message with a single OK
 * button. OK goes through InfoDialogListener to the prompt's onConfirm, while cancelling the
 * dialog calls onDecline instead.
 */
package com.dranenor.speedtest.userprompt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.yuelong.wangsuceshi.R;

public abstract class InfoDialogFragment extends PromptDialogFragment<DialogPrompt> {
    private PromptClickListener clickListener;

    public InfoDialogFragment() {
        super();
        clickListener = new InfoDialogListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogPrompt prompt = getPrompt();

        // If onCreate bound no prompt, the dialog gets neither a message nor a button.
        if (prompt != null) {
            String message = prompt.getMessage();

            if (message != null) {
                builder.setMessage(message);
            }

            builder.setPositiveButton(R.string.ok_uppercase, clickListener);
        }

        AlertDialog dialog = builder.create();
        // Outside touches are ignored, but the back key still cancels and reaches onCancel, so the
        // prompt is declined rather than confirmed.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        notifyCancel();
    }

    final void onPositiveClicked() {
        DialogPrompt prompt = getPrompt();

        if (prompt != null) {
            prompt.onConfirm();
        }
    }

    private void notifyCancel() {
        DialogPrompt prompt = getPrompt();

        if (prompt != null) {
            prompt.onDecline();
        }
    }
}
