/*
 * Lockout prompt holding a fixed title and message; it has no callbacks, so no user action ends
 * it.
 */
package com.dranenor.speedtest.userprompt;

public class LockoutPrompt implements Prompt {
    private final String title;
    private final String message;

    public LockoutPrompt(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * The id comes from object identity, so two lockout prompts with equal text normally still get
     * separate views.
     */
    @Override
    public long getId() {
        return System.identityHashCode(this);
    }

    @Override
    public PromptView createView(PromptViewFactory factory) {
        return factory.createLockoutView(this);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
