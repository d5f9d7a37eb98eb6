package com.dranenor.speedtest.userprompt;

import android.content.DialogInterface;

class UpgradeDialogListener extends PromptClickListener {
    final UpgradeDialogFragment fragment2;

    UpgradeDialogListener(UpgradeDialogFragment fragment) {
        super(fragment);
        fragment2 = fragment;
    }

    @Override
    public void onDialogButton(DialogInterface dialog, int which) {
        // Any button other than positive counts as declining.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment2.onPositiveClicked();
        } else {
            fragment2.onNegativeClicked();
        }
    }
}
