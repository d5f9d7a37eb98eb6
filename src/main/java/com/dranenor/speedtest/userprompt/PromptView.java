package com.dranenor.speedtest.userprompt;

public interface PromptView {
    void show();

    // Dismisses the view; shares its name with the dialog fragment's own dismiss method.
    void dismiss();

    /**
     * True when this view was built for a prompt with the same id.
     */
    boolean matches(Prompt prompt);
}
