/*
 * Merges four prompt managers into one by picking a single current prompt in fixed priority:
 * lockout, then feedback, then one-time, then upgrade. The show methods only delegate to the
 * matching sub-manager. That sub-manager then calls the shared internal listener, which recomputes
 * the top prompt and tells the outer listener only if it changed. currentPrompt returns the cached
 * result of the last recomputation, not a live query.
 */
package com.dranenor.speedtest.userprompt;

public class CompositePromptManager implements PromptCoordinator {
    private final LockoutPromptManager lockoutManager;
    private final FeedbackPromptManager feedbackManager;
    private final OneTimePromptManager oneTimeManager;
    private final UpgradePromptManager upgradeManager;

    /**
     * Built in a field initializer, so it already exists when the constructor body calls
     * registerListeners; this one instance is set on all four sub-managers.
     */
    private final PromptListener internalListener = new CompositeListener(this);
    private PromptListener listener;
    private Prompt currentPrompt;

    public CompositePromptManager(LockoutPromptManager lockoutManager,
            FeedbackPromptManager feedbackManager,
            OneTimePromptManager oneTimeManager,
            UpgradePromptManager upgradeManager) {
        if (lockoutManager == null) {
            throw new NullPointerException("lockout prompt manager is null");
        }

        if (feedbackManager == null) {
            throw new NullPointerException("feedback prompt manager is null");
        }

        if (oneTimeManager == null) {
            throw new NullPointerException("one time prompt manager is null");
        }

        if (upgradeManager == null) {
            throw new NullPointerException("upgrade prompt manager is null");
        }

        this.lockoutManager = lockoutManager;
        this.feedbackManager = feedbackManager;
        this.oneTimeManager = oneTimeManager;
        this.upgradeManager = upgradeManager;

        // Registering also seeds currentPrompt from whatever the sub-managers already hold,
        // without notifying, since no outer listener can be set yet.
        registerListeners();
    }

    @Override
    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    @Override
    public Prompt currentPrompt() {
        return currentPrompt;
    }

    @Override
    public void showUpgradePrompt(String version) {
        upgradeManager.showUpgradePrompt(version);
    }

    @Override
    public void showOneTimePrompt(String timestamp, String message) {
        oneTimeManager.showOneTimePrompt(timestamp, message);
    }

    @Override
    public void showFeedbackPrompt(String message) {
        // Feedback messages are queued, so repeated calls stack up behind the one on screen.
        feedbackManager.enqueueFeedback(message);
    }

    @Override
    public void showLockoutPrompt() {
        lockoutManager.showLockoutPrompt();
    }

    private void registerListeners() {
        upgradeManager.setListener(internalListener);
        oneTimeManager.setListener(internalListener);
        feedbackManager.setListener(internalListener);
        lockoutManager.setListener(internalListener);

        updateCurrentPrompt();
    }

    /**
     * Returns true when the top prompt differs by equals from the cached one, or has become null.
     * For example, with an upgrade prompt cached and a feedback prompt newly queued, the top
     * becomes the feedback prompt and this returns true.
     */
    private boolean updateCurrentPrompt() {
        boolean changed = false;
        Prompt prompt = findTopPrompt();

        if (prompt == null) {
            if (currentPrompt != null) {
                currentPrompt = null;
                changed = true;
            }
        } else if (!(prompt.equals(currentPrompt))) {
            currentPrompt = prompt;
            changed = true;
        }

        return changed;
    }

    /**
     * Stops at the first non-null current prompt, so while a lockout prompt is present no other
     * kind can become current.
     */
    private Prompt findTopPrompt() {
        Prompt prompt = lockoutManager.currentPrompt();

        if (prompt == null) {
            prompt = feedbackManager.currentPrompt();

            if (prompt == null) {
                prompt = oneTimeManager.currentPrompt();

                if (prompt == null) {
                    prompt = upgradeManager.currentPrompt();
                }
            }
        }

        return prompt;
    }

    /**
     * Called through CompositeListener; notifying only on a real change keeps sub-manager updates
     * below the top prompt from reaching the outer listener.
     */
    final void onManagerChanged() {
        if (updateCurrentPrompt()) {
            notifyListener();
        }
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onPromptChanged();
        }
    }
}
