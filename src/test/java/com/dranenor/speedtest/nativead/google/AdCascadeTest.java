/*
 * Tests CascadingAdRequest both through the app's ad manager and directly. fetch installs a config
 * whose ad network list is the given sources, idles so the manager picks it up, requests an ad,
 * idles 1.5 s while the cascade runs and takes whatever ad resulted. cascade builds a two-step
 * cascade on the main looper, with the given request first and a default DFP request second, and
 * returns its state after 500 ms.
 */
package com.dranenor.speedtest.nativead.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranenor.framework.HandlerScheduler;
import com.dranenor.speedtest.AppRun;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.nativead.AdRequest;
import com.dranenor.speedtest.nativead.AdRequestState;
import com.dranenor.speedtest.nativead.AnalyticsAdTracker;
import com.dranenor.speedtest.nativead.CascadingAdRequest;
import com.dranenor.speedtest.nativead.NativeAd;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.config.ConfigValues;
import com.google.android.gms.ads.AdLoader;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The ad cascade: sources are tried in the config's order; a failure moves on to the next one,
 * except a DFP error other than no fill, which ends the cascade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdCascadeTest {
    private final SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();

    private NativeAd fetch(String... sources) {
        ConfigValues config = new ConfigValues();
        config.setAdNetworks(Arrays.asList(sources));
        app.getConfigProvider().setConfig(config);
        // The 100 ms idle lets the new config reach the ad manager before the request.
        AppRun.idle(100);
        app.getAdManager().requestAd();
        // 1.5 s covers every source failing in turn before the last one answers.
        AppRun.idle(1500);
        return app.getAdManager().takeAd();
    }

    @Test
    public void failedSourcesMoveOnToTheNextInTheConfigsOrder() {
        // im and pn both fail here, so the ad that comes back is the DFP one.
        NativeAd ad = fetch("im", "pn", "dfp");
        assertTrue(ad instanceof DfpContentAd);
    }

    @Test
    public void noAdWhenEverySourceFails() {
        assertNull(fetch("im", "pn"));
    }

    /** A DFP request whose loader reports the given error code. */
    private DfpNativeAd failingDfp(final int errorCode) {
        DfpAdLoaderFactory failing = new DfpAdLoaderFactory() {
            @Override
            public AdLoader createLoader(Context context, String adUnitId, final DfpAdListener listener) {
                // The failure is posted rather than called inline, so the listener hears it only
                // after createLoader has returned.
                new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(errorCode));
                // The factory still returns a loader built by its own builder, so the request has
                // one to hold.
                return newBuilder(context, adUnitId).build();
            }
        };
        return new DfpNativeAd(app, failing, tracker(), targeting(), "unit");
    }

    private static AnalyticsAdTracker tracker() {
        return new AnalyticsAdTracker(GoogleAnalyticsTracker.getInstance(), "Dfp");
    }

    private DfpTargeting targeting() {
        return new DfpTargeting(app, GoogleAnalyticsTracker.getInstance(), SpeedTestEngine.getInstance());
    }

    private AdRequestState cascade(AdRequest first) {
        CascadingAdRequest cascade = new CascadingAdRequest(new HandlerScheduler(new Handler(Looper.getMainLooper())),
                tracker(), Arrays.asList(first, new DfpNativeAd(app, tracker(), targeting(), "unit")));
        // An empty callback; the test reads getState instead.
        cascade.setCallback(request -> { });
        cascade.start();
        AppRun.idle(500);
        return cascade.getState();
    }

    @Test
    public void aDfpNoFillCascadesButAnotherDfpErrorEndsIt() {
        // Per the test's name, code 3 plays the no-fill case, so the cascade moves on to the
        // second DFP request and ends Done_Ok; code 0 is another error and stops at Done_Error.
        assertEquals(AdRequestState.Done_Ok, cascade(failingDfp(3)));
        assertEquals(AdRequestState.Done_Error, cascade(failingDfp(0)));
    }
}
