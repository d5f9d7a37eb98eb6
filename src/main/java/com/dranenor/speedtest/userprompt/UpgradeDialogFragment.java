/*
 * Yes-or-no dialog offering an upgrade to the prompt's version. Clicks pass through
 * UpgradeDialogListener to upgrade or decline on the prompt, and cancelling the dialog calls
 * cancel, so each way out maps to one UpgradeResult.
 */
package com.dranenor.speedtest.userprompt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.yuelong.wangsuceshi.R;

public class UpgradeDialogFragment extends PromptDialogFragment<UpgradePrompt> {
    private static final String TAG = UpgradeDialogFragment.class.getSimpleName();
    /**
     * Created in the constructor and shared by both buttons, which the listener tells apart by
     * button id.
     */
    private PromptClickListener clickListener;

    public UpgradeDialogFragment() {
        super();
        clickListener = new UpgradeDialogListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        String version = null;
        UpgradePrompt prompt = getPrompt();

        if (prompt != null) {
            version = prompt.getVersion().getVersion();
        }

        String message = getActivity().getString(
                R.string.we_have_a_new_version_available_would_you_like_to_upgrade_now_,
                version);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(R.string.yes_, clickListener);
        builder.setNegativeButton(R.string.no_thanks, clickListener);

        AlertDialog dialog = builder.create();
        // Outside touches are ignored, but the back key still cancels and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    protected String getFragmentTag() {
        return "fragment_update_available";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        UpgradePrompt prompt = getPrompt();

        if (prompt != null) {
            prompt.cancel();
        }
    }

    final void onPositiveClicked() {
        UpgradePrompt prompt = getPrompt();

        if (prompt != null) {
            // The activity serves as the context that opens the store.
            prompt.upgrade(getActivity());
        }
    }

    final void onNegativeClicked() {
        UpgradePrompt prompt = getPrompt();

        if (prompt != null) {
            prompt.decline();
        }
    }

}
