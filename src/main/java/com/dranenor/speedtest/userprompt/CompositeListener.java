/*
 * Forwards each change notice from a sub-manager it is registered with to the owning composite's
 * onManagerChanged.
 */
package com.dranenor.speedtest.userprompt;

class CompositeListener implements PromptListener {
    final CompositePromptManager manager;

    CompositeListener(CompositePromptManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPromptChanged() {
        manager.onManagerChanged();
    }
}
