/*
 * Runs whole speed tests in the launched app against the AppRun server and checks the ads around
 * them: the native ad pane on the Result screen and the banner in adsBackgroundLayout. runATest
 * taps start the first time and restart after that, choosing by how many results the server has
 * received, then waits for a new result post and the Result state. Ad networks and limits come
 * from config values set on the server before launch. Ad and analytics calls are checked through
 * the log lines that ShadowLog captures.
 */
package com.dranenor.speedtest.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.example.android.trivialdrivesample.util.d;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.yuelong.wangsuceshi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The native ad on the Result screen and the banner on the Test screen, as MainActivity shows
 * them through whole test runs against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdScreenTest {
    /**
     * Created with the test instance, so each test gets its own app run.
     */
    private final AppRun run = new AppRun();
    private Activity activity;

    @After
    public void tearDown() {
        // Clears the paid flag before stopping, so the purchase test can't leave later tests
        // ad-free.
        d.setPaidForTesting(false);
        run.stop();
    }

    /** Runs one whole test from the start button (the restart button after the first). */
    private void runATest() {
        // The number of result posts so far shows whether a test has already run, and it is the
        // baseline the wait must exceed.
        int posts = run.server.getResultPosts().size();
        if (posts == 0) {
            run.tapStartButton();
        } else {
            activity.findViewById(R.id.restartButton).performClick();
        }
        waitForResult(posts);
    }

    private void waitForResult(int posts) {
        // Both conditions are needed: the post shows the engine finished, and the state shows the
        // screen switched to Result.
        AppRun.waitFor("the result", 60000, () -> run.server.getResultPosts().size() > posts
                && run.app.getSpeedTestController().getState() == TestState.Result);
        // A further 300 ms lets the ad pane be placed.
        AppRun.idle(300);
    }

    /** The ad pane on the Result screen, or null. */
    private View adPane() {
        View pane = activity.findViewById(R.id.native_ad_anchor).findViewById(R.id.adPane);
        // A pane that is present but hidden counts as absent.
        return pane != null && pane.isShown() ? pane : null;
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest message for the tag; it fails with an index error if the tag never
        // logged anything.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void theDfpAdShowsOnTheResultScreenAndItsDismissButtonDropsIt() throws Exception {
        activity = run.launch();
        runATest();

        View pane = adPane();
        assertNotNull(pane);
        assertNotNull(((ImageView) pane.findViewById(R.id.ad_main_img)).getDrawable());
        // Both the impression and the analytics event are recorded once the pane shows.
        assertTrue(logged("NativeContentAd", "recordImpression adUnit=/0000/example/native_ad_unit"));
        assertTrue(logged("GoogleAnalyticsTracker", "action=NativeAd:Dfp:AdShown"));

        // Dismiss hides the pane, and the manager is left holding no ad.
        pane.findViewById(R.id.native_ad_btn_dismiss).performClick();
        assertNull(adPane());
        assertNull(run.app.getAdManager().takeAd());
    }

    @Test
    public void theConfigsNetworksAndPerSessionLimitHoldUntilTheAppReturnsAfterTenMinutes() throws Exception {
        // The mp network is listed before dfp, so it is tried first; perSession 1 allows one ad
        // per session.
        run.server.setAd("networks", "mp,dfp");
        run.server.setAd("perSession", "1");
        activity = run.launch();
        runATest();

        View pane = adPane();
        assertEquals("Ad YOUR_MOPUB_AD_UNIT_ID", ((TextView) pane.findViewById(R.id.ad_txt_header)).getText().toString());
        // A click on the pane goes to the MoPub ad and removes the pane.
        pane.performClick();
        assertTrue(logged("MoPub", "handleClick adUnit=YOUR_MOPUB_AD_UNIT_ID"));
        assertTrue(logged("GoogleAnalyticsTracker", "action=NativeAd:MoPub:Clicked"));
        assertNull(adPane());

        // A second test in the same session has reached the limit, so no pane shows.
        runATest();
        assertNull(adPane());

        // Pause, an 11-minute jump, then resume starts a new session, so the third test shows an
        // ad again.
        run.controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        run.controller.resume();
        runATest();
        assertNotNull(adPane());
    }

    @Test
    public void noNativeAdWhenTheConfigTurnsThemOff() throws Exception {
        run.server.setAd("native", "false");
        activity = run.launch();
        runATest();
        assertNull(adPane());
        // No request is logged at all, not just no pane shown.
        assertFalse(logged("AdManager", "Requesting ad"));
    }

    @Test
    public void aPaidUserLosesBothAdsAndGetsNoNewOne() throws Exception {
        activity = run.launch();
        runATest();
        assertNotNull(adPane());

        // The paid flag is set before the purchase button click; after it, both the pane and the
        // banner are gone.
        d.setPaidForTesting(true);
        activity.findViewById(R.id.purchaseButton).performClick();
        AppRun.idle(300);
        assertNull(adPane());
        assertNull(AppRun.find(activity.findViewById(R.id.adsBackgroundLayout), PublisherAdView.class));

        // A later run also gets neither ad.
        runATest();
        assertNull(adPane());
        assertNull(AppRun.find(activity.findViewById(R.id.adsBackgroundLayout), PublisherAdView.class));
    }

    @Test
    public void theBannerShowsOnceATestStartsWithTheConfigsAdUnitAndFollowsTheScreen() throws Exception {
        run.server.setAd("dfpBannerId", "/1234/banner");
        activity = run.launch();
        ViewGroup container = activity.findViewById(R.id.adsBackgroundLayout);
        run.tapStartButton();
        // Hidden right after the tap; the banner appears only once the test is under way.
        assertFalse(container.isShown());
        AppRun.waitFor("the banner", 20000, container::isShown);
        PublisherAdView banner = (PublisherAdView) AppRun.find(container, PublisherAdView.class);
        assertEquals("/1234/banner", banner.getAdUnitId());

        run.controller.pause();
        // The banner follows the activity's lifecycle, and pause and resume are logged with the
        // configured unit id.
        assertEquals("pause adUnit=/1234/banner", lastLog("PublisherAdView"));
        run.controller.resume();
        assertEquals("resume adUnit=/1234/banner", lastLog("PublisherAdView"));
        waitForResult(0);

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Results");
        AppRun.idle(500);
        assertNull(banner.getParent());
        assertEquals("destroy adUnit=/1234/banner", lastLog("PublisherAdView"));
    }
}
