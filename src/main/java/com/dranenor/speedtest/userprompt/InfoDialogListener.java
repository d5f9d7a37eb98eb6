package com.dranenor.speedtest.userprompt;

import android.content.DialogInterface;

/**
 * Click listener for InfoDialogFragment; runs only while the fragment is resumed.
 */
class InfoDialogListener extends PromptClickListener {
    final InfoDialogFragment infoFragment;

    InfoDialogListener(InfoDialogFragment fragment) {
        super(fragment);
        infoFragment = fragment;
    }

    @Override
    protected void onDialogButton(DialogInterface dialog, int which) {
        // There is only one choice: OK, so we don't examine which button was clicked.
        infoFragment.onPositiveClicked();
    }
}
