/*
 * Unit tests for AdPolicy's gating of ad requests. policy builds an AdPolicy over a made-up
 * display of density 2, with a listener that counts requestAd calls. downloadPhase moves the
 * policy into the Download phase and, if that raised the count, hands it a new SimpleNativeAd,
 * takes it back and releases it. The count is shared by every policy in a test, so later
 * assertions are running totals.
 */
package com.dranenor.speedtest.nativead;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import com.dranenor.speedtest.app.ElapsedTimeCounter;
import com.dranenor.speedtest.purchase.google.GooglePurchaseService;
import com.dranenor.speedtest.purchase.google.SharedPreferencesEntitlementStore;
import com.dranenor.speedtest.utils.ElapsedClock;
import com.dranenor.speedtestengine.SettingsStore;
import com.dranenor.speedtestengine.TestType;
import com.example.android.trivialdrivesample.util.d;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The gates an ad fetch passes after the download phase.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPolicyTest {
    /**
     * Counts requestAd calls across every policy built in one test; JUnit makes a new instance per
     * test, so each test starts at 0.
     */
    private int requests = 0;
    private final ElapsedTimeCounter sessions = new ElapsedTimeCounter(ElapsedClock.getInstance());

    private AdPolicy policy(int widthDp, int heightDp) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        // Pixels are dp times the density 2, so 360x640 dp becomes 720x1280 px.
        metrics.widthPixels = widthDp * 2;
        metrics.heightPixels = heightDp * 2;
        AdPolicy policy = new AdPolicy(
                AnalyticsAdTracker.createGlobalTracker(GoogleAnalyticsTracker.getInstance()), metrics, sessions);
        policy.setListener(new AdPolicyListener() {
            @Override
            public void requestAd() {
                requests++;
            }

            @Override
            public void invalidateAd() {
            }

            @Override
            public void onAdReady() {
            }
        });
        return policy;
    }

    /** Runs one test's download phase; an ad, when asked for, arrives and is shown. */
    private void downloadPhase(AdPolicy policy) {
        int before = requests;
        policy.onPhaseChanged(TestType.Download);
        // Only a request raised by this phase change gets an ad; set, take and release then run
        // the ad's full cycle.
        if (requests > before) {
            NativeAd ad = new SimpleNativeAd(AnalyticsAdTracker.createGlobalTracker(GoogleAnalyticsTracker.getInstance()));
            policy.setAd(ad);
            policy.onAdReleased(policy.takeAd());
        }
    }

    @Test
    public void aLargeEnoughScreenFetchesAfterTheDownloadPhaseOnly() {
        AdPolicy policy = policy(360, 640);
        // The latency phase does not trigger a fetch.
        policy.onPhaseChanged(TestType.Latency);
        assertEquals(0, requests);
        downloadPhase(policy);
        assertEquals(1, requests);

        // Width and height are swapped, so landscape also fetches.
        AdPolicy landscape = policy(640, 360);
        downloadPhase(landscape);
        assertEquals(2, requests);
    }

    @Test
    public void noFetchOnATooSmallScreenWhenDisabledOrPurchased() {
        // 320x470 dp is too small for a fetch.
        downloadPhase(policy(320, 470));
        assertEquals(0, requests);

        AdPolicy disabled = policy(360, 640);
        disabled.setAdsDisabled(true);
        downloadPhase(disabled);
        assertEquals(0, requests);

        AdPolicy purchased = policy(360, 640);
        d.setPaidForTesting(true);
        // The flag is reset in finally, so it can't carry over into other tests even if the
        // service throws.
        try {
            GooglePurchaseService paid = new GooglePurchaseService(RuntimeEnvironment.getApplication(),
                    new SharedPreferencesEntitlementStore(SettingsStore.getPrefs(RuntimeEnvironment.getApplication())));
            paid.initialize();
            purchased.onPurchaseChanged(paid);
        } finally {
            d.setPaidForTesting(false);
        }
        downloadPhase(purchased);
        assertEquals(0, requests);
    }

    @Test
    public void thePerSessionLimitResetsAfterTenMinutesAway() {
        AdPolicy policy = policy(360, 640);
        // With a limit of 1, the second download phase asks for nothing.
        policy.setRequestLimit(1);
        downloadPhase(policy);
        downloadPhase(policy);
        assertEquals(1, requests);

        // markTime, then an 11-minute clock jump, then tick: the gap is longer than ten minutes,
        // so the limit starts over and the next phase fetches again.
        sessions.markTime();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        sessions.tick();
        downloadPhase(policy);
        assertEquals(2, requests);
    }
}
