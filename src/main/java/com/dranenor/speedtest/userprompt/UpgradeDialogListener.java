/*
 * Routes the positive button to upgrade and every other button, here only the negative one, to
 * decline.
 */
package com.dranenor.speedtest.userprompt;

import android.content.DialogInterface;

class UpgradeDialogListener extends PromptClickListener {
    final UpgradeDialogFragment upgradeFragment;

    UpgradeDialogListener(UpgradeDialogFragment fragment) {
        super(fragment);
        upgradeFragment = fragment;
    }

    @Override
    public void onDialogButton(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            upgradeFragment.onPositiveClicked();
        } else {
            upgradeFragment.onNegativeClicked();
        }
    }
}
