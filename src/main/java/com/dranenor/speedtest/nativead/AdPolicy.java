package com.dranenor.speedtest.nativead;

import android.util.DisplayMetrics;
import android.util.Log;

import com.dranenor.speedtest.app.ElapsedTimeCounter;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtestengine.TestType;

import java.util.WeakHashMap;

/**
 * Manages the ad fetch state and guarantees that a request is only
 * started when the purchase state permits. Notifies the AdManager of
 * the state.
 */
public class AdPolicy {

    private final static String TAG = AdPolicy.class.getSimpleName();

    // Defined in terms of density independent pixels
    private final static int MIN_WIDTH_DP = 320;
    /**
     * Applied to the shorter and longer side of the screen, so either orientation qualifies.
     */
    private final static int MIN_HEIGHT_DP = 592;

    /**
     * Null means no limit; withinLimit tests for it by reference.
     */
    private final static Integer UNLIMITED = null;
    private final static Integer DEFAULT_LIMIT = UNLIMITED;

    /**
     * Configured from the ConfigProvider.
     */
    private boolean adsDisabled = false;

    /**
     * True when the purchase service reports a purchase.
     */
    private boolean purchased = false;

    /**
     * Maximum number of ads shown per counter window; null means unlimited.
     */
    private Integer requestLimit = DEFAULT_LIMIT;

    /**
     * Saved and determined by the screen capabilities.
     */
    private boolean enabledForScreen;

    /**
     * Set to true when the fetch is started. Set to false when the ad is set.
     */
    private boolean fetchInProgress = false;

    /**
     * Set when the ad is available and ready for display.
     */
    private NativeAd pendingAd;

    /**
     * Null until setListener. onPhaseChanged, checkPendingFetch and invalidateAd do nothing while
     * it is null.
     */
    private AdPolicyListener adManager;

    /*
     * Supplies the current counter window; the request count resets when it changes.
     */
    private ElapsedTimeCounter clock;

    /*
     * Tracking taken ads and returning them through onAdReleased
     * guarantees a one to one correspondence between takeAd
     * and onAdReleased. When used with the request limit, the correspondence
     * guarantees an accurate display count.
     */
    private final WeakHashMap<NativeAd, Boolean> shownAds;

    /**
     * Number of ads released in the current window.
     */
    private int requestCount;

    /**
     * Used to snapshot the counter to check for change and reset the count.
     */
    private long windowStart;

    private AdTracker tracker;

    public AdPolicy(AdTracker tracker, DisplayMetrics displayMetrics, ElapsedTimeCounter clock) {

        shownAds = new WeakHashMap<NativeAd, Boolean>();

        this.tracker = tracker;
        this.clock = clock;

        // The screen is checked once, when the policy is constructed.
        checkScreenSize(displayMetrics);

    }

    /**
     * Set to null to remove.
     */
    public void setListener(AdPolicyListener listener) {
        this.adManager = listener;
    }

    /**
     * Asks the listener to invalidate the current ad.
     */
    public void invalidateAd() {
        if (adManager != null) {
            adManager.invalidateAd();
        }
    }

    /**
     * Called when a test phase completes. Requests an ad after the
     * download phase if no ad is pending and fetching is allowed.
     */
    public void onPhaseChanged(TestType phase) {
        // Only completion of the Download phase starts a fetch, and only when no ad is pending.
        if (adManager != null && phase == TestType.Download && pendingAd == null) {
            if (canFetch()) {
                // Set before the request so checkPendingFetch sees it. setAd or
                // clearFetchInProgress resets it.
                fetchInProgress = true;
                adManager.requestAd();
            }
        }
    }

    /**
     * Called when the tests are stopped. The fetch may or may not be in
     * progress yet. Logs it if the ad was not ready in time.
     */
    public void checkPendingFetch() {
        if (adManager != null) {
            if (pendingAd == null) {
                // The event is tracked only when a fetch was started and has not finished.
                if (fetchInProgress) {
                    Log.i(TAG, "Ad fetch still in progress");
                    tracker.track(AdEvent.AdNotAvailableInTime);
                }
            } else {
                // An ad is ready
                adManager.onAdReady();
            }
        }
    }

    public void setAdsDisabled(boolean disabled) {
        // Only a change acts. Re-enabling fetches nothing until the next Download phase.
        if (disabled != adsDisabled) {
            adsDisabled = disabled;
            if (disabled) {
                // Disabling drops the pending ad and asks the manager to drop the displayed one.
                pendingAd = null;
                adManager.invalidateAd();
            }
        }
    }

    public void setRequestLimit(Integer limit) {
        // A lower limit can drop the pending ad at once.
        requestLimit = limit;
        enforceLimit();
    }

    /**
     * Updates the purchase state if it has changed.
     */
    public void onPurchaseChanged(PurchaseService purchaseListenerService) {
        boolean isPurchased = purchaseListenerService.isPurchased();
        // Only transitions act.
        if (isPurchased != purchased) {
            if (isPurchased) {
                markPurchased();
            } else {
                markNotPurchased();
            }
        }
    }

    public void setAd(NativeAd ad) {
        // The previous ad must have been taken first.
        if (pendingAd != null) {
            throw new IllegalStateException("Ad already set");
        }
        fetchInProgress = false;
        // The fetched ad is discarded if ads were disabled, purchased or the limit was reached
        // while fetching.
        if (canFetch()) {
            pendingAd = ad;
        }
    }

    public void clearFetchInProgress() {
        fetchInProgress = false;
    }

    /**
     * Hands out the pending ad and remembers it weakly until it is released.
     */
    public NativeAd takeAd() {
        // Null when nothing is pending. Each ad is handed out once.
        NativeAd result = pendingAd;
        pendingAd = null;
        shownAds.put(result, Boolean.TRUE);
        return result;
    }

    /**
     * Counts a taken ad once it has been shown.
     */
    public void onAdReleased(NativeAd ad) {
        // Only ads taken and not yet released count, so each taken ad adds one at most. Weak keys
        // let an ad that is never released drop out uncounted.
        if (shownAds.remove(ad) != null) {
            requestCount++;
            enforceLimit();
        }
    }

    /**
     * Discards an ad in the queue (not yet displayed) and notifies the manager.
     */
    private void markPurchased() {
        purchased = true;
        // A purchase drops the pending ad and asks the manager to drop the displayed one.
        pendingAd = null;
        adManager.invalidateAd();
    }

    private void markNotPurchased() {
        // Becoming unpurchased fetches nothing until the next Download phase.
        purchased = false;
    }

    private boolean canFetch() {
        // withinLimit is evaluated last, so its window reset only happens when the other
        // conditions pass.
        return !adsDisabled && !purchased && enabledForScreen && withinLimit();
    }

    private boolean withinLimit() {
        boolean result = false;
        long windowId = clock.getCount();
        // A new window resets the count. Example: limit 2, two ads released in window 5; the count
        // returns to 0 when the clock reports 6.
        if (windowStart != windowId) {
            windowStart = windowId;
            requestCount = 0;
        }
        // Unboxes requestLimit, so the null test must come first.
        if (requestLimit == UNLIMITED || requestCount < requestLimit) {
            result = true;
        }
        return result;
    }

    /**
     * Ads are enabled only if the screen is large enough.
     */
    private void checkScreenSize(DisplayMetrics displayMetrics) {
        // In terms of dp, not pixels
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        // Example: 1080x1920 pixels at density 3.0 is 360x640 dp, which enables ads.
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;

        // Check both orientations
        if (widthDp < heightDp) {
            // Portrait: the width is the shorter side.
            enabledForScreen = widthDp >= MIN_WIDTH_DP && heightDp >= MIN_HEIGHT_DP;
        } else {
            enabledForScreen = heightDp >= MIN_WIDTH_DP && widthDp >= MIN_HEIGHT_DP;
        }

        // Tracked once, at construction.
        if (!enabledForScreen) {
            tracker.track(AdEvent.AdDisabledScreenTooSmall);
        }
    }

    private void enforceLimit() {
        if (!withinLimit()) {
            // Once the limit is reached, an ad not yet taken is dropped; one already taken stays.
            if (pendingAd != null) {
                pendingAd = null;
            }
        }
    }

    protected boolean isEnabledForScreen() {
        return enabledForScreen;
    }

    protected boolean isFetchInProgress() {
        return fetchInProgress;
    }

    public Integer getRequestLimit() {
        return requestLimit;
    }

}
