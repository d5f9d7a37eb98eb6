/*
 * Keeps one on-screen view in step with a manager's current prompt. It shows a view when a prompt
 * appears, swaps it when the view no longer matches the prompt's id, and dismisses it when no
 * prompt remains. Nothing shows until start, which also picks up a prompt that already exists, and
 * release detaches from the manager before dismissing.
 */
package com.dranenor.speedtest.userprompt;

public class PromptController implements PromptListener {
    private final PromptViewFactory fragmentFactory;
    private final PromptManager manager;
    private PromptView currentView;

    public PromptController(PromptManager manager,
            PromptViewFactory fragmentFactory) {
        this.manager = manager;
        this.fragmentFactory = fragmentFactory;
    }

    public void release() {
        manager.clearListener();
        dismissCurrent();
    }

    public void start() {
        register();
    }

    private void register() {
        manager.setListener(this);
        onPromptChanged();
    }

    @Override
    public void onPromptChanged() {
        Prompt prompt = manager.currentPrompt();
        if (prompt == null) {
            dismissCurrent();
        } else if (currentView == null) {
            show(prompt);
        } else if (!currentView.matches(prompt)) {
            replace(prompt);
        }
    }

    private void dismissCurrent() {
        if (currentView != null) {
            PromptView view = currentView;
            // Cleared before dismiss, so a change notice fired during dismissal sees no view and
            // does not dismiss it twice.
            currentView = null;
            view.dismiss();
        }
    }

    private void show(Prompt prompt) {
        currentView = prompt.createView(fragmentFactory);
        currentView.show();
    }

    private void replace(Prompt prompt) {
        dismissCurrent();
        show(prompt);
    }
}
