/*
 * Moves the application's single prompt coordinator through every prompt kind, from lowest to
 * highest, and checks that each higher request becomes the current prompt. Once the lockout is
 * current, lower requests must leave it in place.
 */
package com.dranenor.speedtest.userprompt;

import static org.junit.Assert.assertTrue;

import com.dranenor.speedtest.SpeedTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One prompt shows at a time: lockout over feedback over one-time over upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptPriorityTest {

    @Test
    public void aHigherPromptReplacesALowerOneAndALowerOneWaits() {
        PromptCoordinator prompts = ((SpeedTestApplication) RuntimeEnvironment.getApplication()).getUserPrompt();

        prompts.showUpgradePrompt("99.0.0");
        assertTrue(prompts.currentPrompt() instanceof UpgradePrompt);
        prompts.showOneTimePrompt("2030-01-02", "news");
        assertTrue(prompts.currentPrompt() instanceof OneTimePrompt);
        prompts.showFeedbackPrompt("thanks");
        assertTrue(prompts.currentPrompt() instanceof FeedbackPrompt);
        prompts.showLockoutPrompt();
        assertTrue(prompts.currentPrompt() instanceof LockoutPrompt);

        // While the lockout is current, neither a feedback nor an upgrade request displaces it.
        // Only the current prompt is checked here, not whether these requests are kept.
        prompts.showFeedbackPrompt("later");
        prompts.showUpgradePrompt("100.0.0");
        assertTrue(prompts.currentPrompt() instanceof LockoutPrompt);
    }
}
