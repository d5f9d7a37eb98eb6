/*
 * Message plus confirm and decline callbacks that InfoDialogFragment drives from its dialog.
 */
package com.dranenor.speedtest.userprompt;

public interface DialogPrompt {
    void onConfirm();

    void onDecline();

    String getMessage();
}
