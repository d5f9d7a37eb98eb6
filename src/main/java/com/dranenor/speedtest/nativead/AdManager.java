/*
 * Moves one ad at a time between the fetchers, the policy and the UI. The policy asks for a fetch
 * through requestAd, which builds a cascading request over the ranked sources. Its result comes
 * back through onEvent and is passed to the policy as a pending ad. The UI pulls that ad with
 * takeAd, which makes it the displayed ad, and reports when it is shown, hidden, clicked or
 * disposed; each report is ignored unless it names the displayed ad. Every change to the displayed
 * ad notifies the AdsChangeListener, and config updates feed the disabled flag, the per-window
 * limit and the source order.
 */
package com.dranenor.speedtest.nativead;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.framework.Listener;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.app.ElapsedTimeCounter;
import com.dranenor.speedtest.nativead.google.DfpAdProvider;
import com.dranenor.speedtest.nativead.google.DfpTargeting;
import com.dranenor.speedtest.nativead.inmobi.InMobiProvider;
import com.dranenor.speedtest.nativead.mopub.MoPubProvider;
import com.dranenor.speedtest.nativead.pubnative.PubNativeAdFactory;
import com.dranenor.speedtest.nativead.util.AdImageSize;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.ConfigValues;
import com.yuelong.wangsuceshi.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Manages ad requests and hands the ads to the UI. Requests the ad,
 * hands it to the UI and disposes of it.
 */
public class AdManager implements Listener<AdRequest>, AdPolicyListener {

    private static final String TAG = AdManager.class.getSimpleName();

    private final AdPolicy policy;
    private final AdRequestFactory requestFactory;

    private NativeAd displayedAd;
    private AdRequest currentRequest;
    private AdsChangeListener listener;
    /**
     * Source order used when the config supplies none; AdRequestFactory maps each name to a
     * provider.
     */
    private List<String> sources = Arrays.asList("dfp", "im", "pn");

    /**
     * Applies the config whenever the provider reports it.
     */
    Listener<ConfigProvider> configCallback = new ConfigListener(this);

    public AdManager(AdRequestFactory factory, AdPolicy policy, ConfigProvider configProvider) {
        requestFactory = factory;
        this.policy = policy;
        // The listener must be in place before the config is applied, because setAdsDisabled(true)
        // calls it without a null check.
        this.policy.setListener(this);
        configProvider.addListener(configCallback);
        // Applies the config the provider already holds instead of waiting for the next change.
        configCallback.onEvent(configProvider);
    }

    public void setListener(AdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestAd() {
        if (canRequestAd()) {
            Log.d(TAG, "Requesting ad");
            currentRequest = createRequest();
            currentRequest.setCallback(this);
            currentRequest.start();
        }
    }

    @Override
    public void invalidateAd() {
        if (displayedAd != null) {
            displayedAd = null;
            notifyListener();
        }
    }

    @Override
    public void onAdReady() {
        notifyListener();
    }

    private boolean canRequestAd() {
        // At most one request is in flight, and none while an ad is on display.
        return currentRequest == null && displayedAd == null;
    }

    @Override
    public void onEvent(AdRequest obj) {
        // Only the request this manager is waiting on counts; a callback from any other request is
        // ignored.
        if (currentRequest == obj) {
            AdRequest request = currentRequest;
            currentRequest = null;
            boolean complete = false;
            AdRequestState rs = obj.getState();
            if (rs == AdRequestState.Done_Ok) {
                Log.d(TAG, "Retrieved ad");
                complete = true;
            } else if (rs == AdRequestState.Done_Error) {
                Log.i(TAG, "Failed to get ad");
            } else {
                Log.e(TAG, "Unexpected request state: " + rs);
            }
            if (!complete) {
                policy.clearFetchInProgress();
            } else {
                // The policy keeps the ad as pending only if fetching is still allowed, and it
                // throws if another ad is already pending.
                policy.setAd(request.getAd());
            }
        }
    }

    public NativeAd takeAd() {
        NativeAd result;
        if (displayedAd != null) {
            result = displayedAd;
        } else {
            // With nothing on display, the policy's pending ad, possibly null, becomes the
            // displayed ad. Repeated calls then return the same ad until it is disposed, clicked
            // or invalidated.
            displayedAd = policy.takeAd();
            result = displayedAd;
        }
        return result;
    }

    /**
     * Applies the config values. Skips null values so that the current values remain.
     */
    void applyConfig(ConfigValues config) {
        if (config.getAdsDisabled() != null) {
            policy.setAdsDisabled(config.getAdsDisabled());
        }
        Integer requestLimit = config.getAdsPerSession();

        // Passed even when null, and the policy reads null as no limit. A limit the current
        // window's count has already reached also drops a pending ad.
        policy.setRequestLimit(requestLimit);

        // Set the ranked sources.
        List<String> rankedSources = config.getAdNetworks();
        if (rankedSources != null) {
            sources = rankedSources;
        }
    }

    /*
     * The ad is no longer being displayed so it can be forgotten about.
     */
    public void disposeAd(NativeAd ad) {
        if (isCurrentAd(ad)) {
            Log.d(TAG, "Dispose called on: " + ad);
            displayedAd = null;
            notifyListener();
        }
    }

    public void onAdShown(NativeAd ad) {
        if (isCurrentAd(ad)) {
            // Counts this ad toward the limit; the policy counts each taken ad only once, so
            // repeat shows add nothing.
            policy.onAdReleased(ad);
            displayedAd.onShown();
        }
    }

    public void onAdHidden(NativeAd ad) {
        if (isCurrentAd(ad)) {
            displayedAd.onHidden();
        }
    }

    public void onAdClicked(NativeAd ad) {
        if (isCurrentAd(ad)) {
            NativeAd saved = displayedAd;
            // Cleared before the ad's callback, so later events for this ad no longer match.
            displayedAd = null;
            saved.onClicked();
            notifyListener();
        }
    }

    public void onAdDisposed(NativeAd ad) {
        if (isCurrentAd(ad)) {
            NativeAd saved = displayedAd;
            displayedAd = null;
            saved.onDisposed();
            notifyListener();
        }
    }

    private AdRequest createRequest() {
        return requestFactory.createRequest(sources);
    }

    private boolean isCurrentAd(NativeAd clicked) {
        return clicked != null && clicked == displayedAd;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAdsChanged();
        }
    }

    /**
     * Wires the providers, the factory, the policy, the manager and the router. The manager must
     * exist before the router attaches, because attaching applies the purchase state at once, and
     * a purchase makes the policy call its listener without a null check.
     */
    public static AdManager create(
            Context context,
            GoogleAnalyticsTracker analytics,
            Scheduler handler,
            ExecutorService executor,
            SpeedTestEngine engine,
            SpeedTestHandler testHandler,
            PurchaseService purchaseListenerService,
            ConfigProvider configService,
            Resources resources,
            DisplayMetrics metrics,
            ElapsedTimeCounter clock
    ) {
        // Parent tracker for counters as defined by the policy
        AdTracker adTracker = AnalyticsAdTracker.createGlobalTracker(analytics);

        // Image loading configuration
        AdImageSize adImageSize = AdManager.createImageSize(resources);

        // Create the ad request components
        InMobiProvider inmobi = new InMobiProvider(context, handler, executor, analytics);
        PubNativeAdFactory pubnative = new PubNativeAdFactory(context, handler, executor, analytics, adImageSize);
        MoPubProvider mopub = new MoPubProvider(context, handler, analytics);
        DfpTargeting dfpTargeting = new DfpTargeting(context, analytics, engine);
        DfpAdProvider dfp = new DfpAdProvider(context, analytics, configService, dfpTargeting);
        AdRequestFactory factory = new AdRequestFactory(handler, analytics, inmobi, pubnative, mopub, dfp);

        // Create the AdManager
        AdPolicy adPolicy = new AdPolicy(adTracker, metrics, clock);
        AdEventRouter router = new AdEventRouter(adPolicy);
        AdManager adManager = new AdManager(factory, adPolicy, configService);

        // Attach the router
        router.attach(testHandler, purchaseListenerService);

        return adManager;
    }

    /**
     * Resource dimensions come back in pixels and are rounded up, so a 48.5 px icon dimension
     * becomes 49.
     */
    static AdImageSize createImageSize(Resources resources) {

        // Get the drawable sizes
        int iconDim = (int) Math.ceil(resources.getDimension(R.dimen.native_ad_icon_dim));
        int imgWidth = (int) Math.ceil(resources.getDimension(R.dimen.native_ad_img_width));

        return new AdImageSize(iconDim, imgWidth);
    }
}
