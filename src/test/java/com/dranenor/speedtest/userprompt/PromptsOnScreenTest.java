/*
 * Starts the whole app through AppRun and checks the dialogs each prompt kind puts on screen. It
 * also checks how their buttons act and how the remove-ads button and the native ad react to
 * purchase outcomes. Each test builds its own AppRun and sets server fields or static switches
 * before launch. It finds each dialog by its fragment tag and checks stored effects with a
 * coordinator rebuilt as at the next start. tearDown stops the run and puts back the shared static
 * state that some tests change, so later tests start from the same ground.
 */
package com.dranenor.speedtest.userprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.app.DefaultAppComponents;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.example.android.trivialdrivesample.util.d;
import com.yuelong.wangsuceshi.R;

import org.chromium.base.library_loader.NativeLibraries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * The prompts and the remove-ads purchase as MainActivity shows them. Tests that change the
 * device before the app starts load the app lazily, in AppRun.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PromptsOnScreenTest {
    /**
     * The first native library name as the class holds it before any test runs, kept so tearDown
     * can restore the entry that the lockout test overwrites in the shared static array.
     */
    private static final String LIBRARY = NativeLibraries.LIBRARIES[0];
    private AppRun run;
    private FragmentActivity activity;

    @After
    public void tearDown() {
        run.stop();
        d.setPaidForTesting(false);
        d.setUnsupportedForTesting(false);
        NativeLibraries.LIBRARIES[0] = LIBRARY;
    }

    private void launch() throws Exception {
        activity = (FragmentActivity) run.launch();
    }

    /** The dialog of the prompt fragment with this tag, once it shows. */
    private AlertDialog dialog(String tag) {
        // Waits through AppRun.waitFor until the fragment exists and its dialog is showing, then
        // looks the fragment up again, because the lambda only yields a boolean.
        AppRun.waitFor(tag, 20000, () -> {
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        });
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void click(AlertDialog dialog, int button) {
        // Callers check gone() right after, so the idle gives the dialog's removal time to happen
        // before they look.
        dialog.getButton(button).performClick();
        AppRun.idle(200);
    }

    private boolean gone(String tag) {
        // A prompt counts as gone once no fragment is registered under its tag; the dialog object
        // itself is not checked.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) == null;
    }

    /** The prompts as the app builds them at its next start. */
    private PromptCoordinator restartedPrompts() {
        // Built over run.app, the application this run started, so the returned coordinator sees
        // only what the running one stored.
        DefaultAppComponents components = new DefaultAppComponents(run.app);
        components.initPrompts();
        return components.getPromptManager();
    }

    private static boolean logged(String tag, String text) {
        // Logs gather across the whole test, which is why removeAdsOnTheResultScreen clears them
        // before checking its second run.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void anUpgradeOpensTheStoreAndNoThanksLastsPastARestart() throws Exception {
        run = new AppRun();
        // Set before launch, so version 1.0.1 arrives with the startup config; as it is above the
        // installed version, the upgrade dialog appears.
        run.server.latestVer = "1.0.1";
        launch();

        AlertDialog offer = dialog("fragment_update_available");
        assertEquals("Version 1.0.1 is available. Would you like to upgrade now?", shadowOf(offer).getMessage());
        assertEquals("Yes", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No thanks", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Yes starts a view intent for the app's store page and removes the dialog.
        click(offer, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.yuelong.wangsuceshi", store.getDataString());
        assertTrue(gone("fragment_update_available"));

        // a later config brings a newer version
        run.app.getUserPrompt().showUpgradePrompt("1.0.2");
        // No thanks starts nothing and closes the dialog. The rebuilt coordinator then refuses the
        // same 1.0.2, so the decline lasts past a restart.
        click(dialog("fragment_update_available"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(gone("fragment_update_available"));
        PromptCoordinator restarted = restartedPrompts();
        restarted.showUpgradePrompt("1.0.2");
        assertNull(restarted.currentPrompt());
    }

    @Test
    public void aMessageShowsOnceUntilOk() throws Exception {
        run = new AppRun();
        // Message and date arrive with the startup config; the date has to be later than any shown
        // or closed one for the message to appear.
        run.server.msg = "Maintenance on Sunday";
        run.server.msgDate = "2030-01-01";
        launch();

        AlertDialog message = dialog("fragment_tag_OneTimePromptView");
        assertEquals("Maintenance on Sunday", shadowOf(message).getMessage());
        click(message, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gone("fragment_tag_OneTimePromptView"));

        // After OK the same date is refused both in this run and by a rebuilt coordinator, so
        // unlike a back-close it lasts past a restart.
        run.app.getUserPrompt().showOneTimePrompt("2030-01-01", "Maintenance on Sunday");
        assertNull(run.app.getUserPrompt().currentPrompt());
        PromptCoordinator restarted = restartedPrompts();
        restarted.showOneTimePrompt("2030-01-01", "Maintenance on Sunday");
        assertNull(restarted.currentPrompt());
    }

    @Test
    public void aMessageComesBeforeAnUpgrade() throws Exception {
        run = new AppRun();
        run.server.latestVer = "1.0.1";
        run.server.msg = "Maintenance on Sunday";
        run.server.msgDate = "2030-01-01";
        launch();

        // Both arrive with the same config, but the message dialog comes first. Only after OK on
        // it does the upgrade dialog appear, with the message's fragment gone.
        click(dialog("fragment_tag_OneTimePromptView"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog offer = dialog("fragment_update_available");
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.0.1"));
        assertTrue(gone("fragment_tag_OneTimePromptView"));
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void aPurchaseTheBillingServiceDoesNotSupportShowsTheFeedbackMessage() throws Exception {
        // Set before the lazily loaded app starts, so the app sees the switch from launch.
        d.setUnsupportedForTesting(true);
        run = new AppRun();
        launch();
        AppRun.idle(500);

        // the app hides the button when billing is not ready; its click is the app's purchase path
        View purchase = activity.findViewById(R.id.purchaseButton);
        assertFalse(purchase.isShown());
        // performClick runs the button's listener even though the view is hidden.
        purchase.performClick();
        AlertDialog feedback = dialog("fragment_feedback_prompt_view");
        assertEquals("Purchases are not supported on this device.", shadowOf(feedback).getMessage());
        click(feedback, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gone("fragment_feedback_prompt_view"));
        // After OK no other prompt is current.
        assertNull(run.app.getUserPrompt().currentPrompt());
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void missingNativeLibrariesLockTheAppAndTheEngineDoesNotStart() throws Exception {
        // A library name that does not exist makes native loading fail at startup. The array is
        // static, so tearDown restores the name.
        NativeLibraries.LIBRARIES[0] = "missing";
        run = new AppRun();
        launch();

        AlertDialog lockout = dialog("fragment_tag_LockoutPromptView");
        assertEquals("Unable to start", shadowOf(lockout).getTitle().toString());
        assertEquals("The app's native libraries could not be loaded. Please reinstall the app.",
                shadowOf(lockout).getMessage().toString());
        // Back does not dismiss the lockout: after the idle the dialog is still showing.
        lockout.onBackPressed();
        AppRun.idle(1000);
        assertTrue(lockout.isShowing());
        // The load failure is reported to analytics. No config request ever reaches the server,
        // which shows the engine did not start.
        assertTrue(logged("GoogleAnalyticsTracker", "action=library_load_error label=workaround_fail_prompt"));
        assertTrue(run.server.getConfigRequests().isEmpty());
    }

    @Test
    public void removeAdsOnTheResultScreen() throws Exception {
        run = new AppRun();
        launch();
        // One full run to the result screen; the AdFetchBegin log shows an ad was requested for
        // it.
        run.tapStartButton();
        finishTest(1);
        assertTrue(logged("GoogleAnalyticsTracker", "AdFetchBegin"));

        View purchase = activity.findViewById(R.id.purchaseButton);
        ViewGroup nativeAd = activity.findViewById(R.id.native_ad_anchor);
        assertTrue(purchase.isShown());
        assertEquals(1, nativeAd.getChildCount());
        // The first purchase fails with billing unavailable, so the button and the single native
        // ad stay.
        purchase.performClick();
        AppRun.idle(200);
        assertTrue(logged("GooglePurchaseService", "Purchase finished: IabResult: Billing service unavailable"));
        assertTrue(purchase.isShown());
        assertEquals(1, nativeAd.getChildCount());

        // After d.setPaidForTesting(true) the next click hides the button and empties the ad
        // anchor.
        d.setPaidForTesting(true);
        purchase.performClick();
        AppRun.idle(200);
        assertFalse(purchase.isShown());
        assertEquals(0, nativeAd.getChildCount());
        // Logs are cleared so that the check below sees only the second run. That run fetches no
        // ad, and the button stays hidden.
        ShadowLog.clear();
        activity.findViewById(R.id.restartButton).performClick();
        finishTest(2);
        assertFalse(logged("GoogleAnalyticsTracker", "AdFetchBegin"));
        assertFalse(purchase.isShown());
    }

    private void finishTest(int results) {
        // Stored results add up across runs, so the second run waits for 2. The controller must
        // also be in its Result state.
        AppRun.waitFor("the result", 60000, () -> AppRun.storedResults() == results
                && run.app.getSpeedTestController().getState() == TestState.Result);
        AppRun.idle(500);
    }


}
