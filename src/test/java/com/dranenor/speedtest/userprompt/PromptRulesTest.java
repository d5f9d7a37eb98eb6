/*
 * Checks the filters the prompt coordinator applies before it offers an upgrade or shows a
 * one-time message. Each test first uses the application's own coordinator. It then uses one
 * rebuilt as at the next start, so that only state the first coordinator stored carries over.
 */
package com.dranenor.speedtest.userprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.DefaultAppComponents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the app's prompts offer a version or show a message: versions compare part by part as
 * numbers against the installed "1.0.0" code 1, the offered and the declined one; message dates
 * must be later than the shown and the last closed one.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptRulesTest {
    private final SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();
    private final PromptCoordinator prompts = app.getUserPrompt();

    /** The prompts as the app builds them at its next start. */
    private PromptCoordinator restarted() {
        // A new DefaultAppComponents over the same application has initPrompts run before
        // getPromptManager, so the coordinator it returns starts from whatever the earlier one
        // stored.
        DefaultAppComponents components = new DefaultAppComponents(app);
        components.initPrompts();
        return components.getPromptManager();
    }

    private static String offered(PromptCoordinator prompts) {
        Prompt prompt = prompts.currentPrompt();
        // Null when nothing is current; any other prompt kind would fail the cast, so callers use
        // this only where an upgrade is the only kind requested.
        return prompt == null ? null : ((UpgradePrompt) prompt).getVersion().getVersion();
    }

    private static String shown(PromptCoordinator prompts) {
        Prompt prompt = prompts.currentPrompt();
        return prompt == null ? null : ((OneTimePrompt) prompt).getMessage();
    }

    @Test
    public void onlyAVersionAboveTheInstalledTheOfferedAndTheDeclinedOneIsOffered() {
        // None of these three is above the installed version as the coordinator compares it, so
        // none is offered.
        prompts.showUpgradePrompt("1.0.0.1");
        prompts.showUpgradePrompt("1.0");
        prompts.showUpgradePrompt("0.9.9.9");
        assertNull(offered(prompts));

        prompts.showUpgradePrompt("1.0.0.9");
        prompts.showUpgradePrompt("1.0.0.10");
        prompts.showUpgradePrompt("1.0.0.9");
        assertEquals("1.0.0.10", offered(prompts));
        ((UpgradePrompt) prompts.currentPrompt()).decline();
        assertNull(offered(prompts));

        PromptCoordinator next = restarted();
        next.showUpgradePrompt("1.0.0.9");
        assertNull(offered(next));
        next.showUpgradePrompt("1.0.1");
        assertEquals("1.0.1", offered(next));
    }

    @Test
    public void aMessageShowsOnlyWhenItsDateIsLaterThanTheShownAndTheLastClosedOne() {
        // Only "second" shows: the same date and the earlier one are not later than 2030-01-02,
        // and a date not written year-month-day is refused too.
        prompts.showOneTimePrompt("2030-01-02", "second");
        prompts.showOneTimePrompt("2030-01-02", "same day");
        prompts.showOneTimePrompt("2030-01-01", "first");
        prompts.showOneTimePrompt("2 Jan 2030", "unreadable");
        assertEquals("second", shown(prompts));
        prompts.showOneTimePrompt("2030-01-03", "third");
        assertEquals("third", shown(prompts));

        // back closes it for this run only
        ((OneTimePrompt) prompts.currentPrompt()).onDecline();
        // Within this run the closed date counts as the last closed one, so its repeat is refused.
        // The rebuilt coordinator shows it again, so the back-close was not stored.
        prompts.showOneTimePrompt("2030-01-03", "third");
        assertNull(shown(prompts));
        PromptCoordinator next = restarted();
        next.showOneTimePrompt("2030-01-03", "third");
        assertEquals("third", shown(next));
    }
}
