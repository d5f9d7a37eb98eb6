package com.dranenor.speedtest.purchase.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.h;
import com.example.android.trivialdrivesample.util.i;
import com.example.android.trivialdrivesample.util.j;
import com.example.android.trivialdrivesample.util.k;
import com.example.android.trivialdrivesample.util.l;
import com.example.android.trivialdrivesample.util.m;
import com.example.android.trivialdrivesample.util.n;
import com.dranenor.speedtest.app.PurchaseListNotifier;
import com.dranenor.speedtest.purchase.PurchaseException;
import com.dranenor.speedtest.utils.ElapsedClock;

import com.yuelong.wangsuceshi.R;

/**
 * Purchase service backed by Google Play in-app billing through the
 * Trivial Drive helper library.
 * 
 * The entitlement is cached in an EntitlementStore. The helper is created
 * again when it has been released and there is pending work, and a pending
 * inventory query or purchase request is resumed once setup completes.
 */
public class GooglePurchaseService 
implements i, j, k, com.dranenor.speedtest.purchase.PurchaseService {

    private static final String TAG = GooglePurchaseService.class.getSimpleName();

    private final Context context;
    private final EntitlementStore entitlementStore;
    /**
     * Activity the pending purchase flow is launched from.
     */
    private Activity activity;
    private long purchaseStartTime = 0L;

    /**
     * Listeners notified when the purchase state changes.
     */
    private final PurchaseListNotifier listeners = new PurchaseListNotifier();

    /** True if initialize was called. */
    private boolean initCalled = false;

    /** True once helper setup has finished at least once. */
    private boolean setupDone = false;
    /**
     * True while the current helper has finished setup.
     * 
     * Is reset following the release of the helper object.
     */
    private boolean setupComplete = false;
    /**
     * True once in-app billing setup has succeeded.
     */
    private boolean setupSuccess = false;
    /**
     * True while an inventory query or purchase flow is in progress.
     */
    private boolean purchaseInFlight = false;
    /**
     * True if the user is known to have purchased the app. This is the cached
     * value of the user's entitlement.
     */
    private boolean adFree = false;

    /** Where the cached entitlement value came from. */
    private EntitlementState entitlementState = EntitlementState.UNSET;
    /**
     * Its flag marks a pending purchase. Its count changes on every beginRequest, including
     * clears.
     */
    private final RequestTracker requestTracker = new RequestTracker(false);
    /** Helper that launched the last purchase flow; only its activity results are handled. */
    private com.example.android.trivialdrivesample.util.d purchaseHelper;

    /** 
     * True while the inventory still needs to be queried.
     */
    private boolean inventoryPending = false;
    /** The helper object used to interact with the play store api.
     * Will be null before initialize is called and after it is released.
     */
    private com.example.android.trivialdrivesample.util.d helper;
    /**
     * Non-null exactly when helper is non-null. Its identity tells the current helper's release
     * report from stale ones.
     */
    private h helperListener = null;

    public GooglePurchaseService(Context context, EntitlementStore entitlementStore) {
        this.context = context;
        this.entitlementStore = entitlementStore;
    }

    @Override
    public void addListener(com.dranenor.speedtest.purchase.PurchaseListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(com.dranenor.speedtest.purchase.PurchaseListener listener) {
        return listeners.removeListener(listener);
    }

    /**
     * Queries the state of the Play Store.
     */
    @Override
    public void initialize() {
        if (initCalled) {
            throw new IllegalStateException("Initialize already called");
        }
        initCalled = true;
        // Makes the first successful setup run an inventory query.
        inventoryPending = true;
        startHelper();
    }

    private void startHelper() {
        if (helper != null) {
            throw new IllegalStateException("Already have helper");
        }
        helper = createHelper();
        helperListener = new HelperCallback(this);
        helper.a(this, helperListener);
    }

    @Override
    public void onResume(Activity activity) {
        // No-op.
    }

    @Override
    public void startPurchase(Activity activity) {
        if (!setupDone) {
            throw new PurchaseException("Purchase system not initialed");
        }
        // setupDone without being ready means setup finished and failed, which is reported
        // differently from setup still running.
        if (!isReady()) {
            throw new UnsupportedOperationException("Purchase not supported");
        }
        // If already purchased, nothing happens and no listener is notified.
        if (!isPurchased()) {
            long now = getClock().elapsedRealtime();
            // -1 disables the timeout in case the flow is launched right away
            this.activity = activity;
            this.purchaseStartTime = -1L;
            int count = requestTracker.beginRequest(true);
            updatePurchaseState();
            // updatePurchaseState may launch the flow at once, which resets the request and bumps
            // the count. For example, 5 is returned and the count is 6 after launch, so no timeout
            // is set.
            if (count == requestTracker.getCount()) {
                // The request is still pending, so start its timeout
                this.purchaseStartTime = now;
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only forwarded while the helper that launched the purchase flow is still
        // current.
        if (helper != null && helper == purchaseHelper) {
            return helper.a(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean isPurchased() {
        // The store is read once. After setAdFree marks VERIFIED it is not read again.
        if (entitlementState == EntitlementState.UNSET) {
            adFree = entitlementStore.isAdFree();
            entitlementState = EntitlementState.CACHED;
        }
        return adFree;
    }

    @Override
    public boolean isReady() {
        return setupSuccess;
    }

    @Override
    public void a(l result) {
        // The helper was released before this callback arrived. setupDone is never cleared, so a
        // later release does not restart from here.
        if (helper == null) {
            Log.i(TAG, "Setup completed, but helper released");
            if (!setupDone) {
                // The helper was released before setup ever finished;
                // start a new one.
                startHelper();
            }
            return;
        }
        setupDone = true;
        setupComplete = true;
        // setupSuccess is not cleared on failure or release, so isReady stays true once any setup
        // has succeeded.
        if (!result.b()) {
            Log.e(TAG, "Problem setting up in-app billing: " + result);
            releaseHelper();
            return;
        }

        setupSuccess = true;
        // Fire any outstanding requests to interact with the service
        resumePurchase();
    }

    @Override
    public void a(l result, m inv) {
        // On failure inventoryPending stays set, and nothing is retried until the next
        // updatePurchaseState call.
        purchaseInFlight = false;
        if (result.c()) {
            Log.e(TAG, "Failed to query inventory: " + result);
            return;
        } else if (inv != null) {
            setAdFree(inv.a("feature.ad_free") != null);
        }
        inventoryPending = false;
        // Update the purchase state, and notify listeners.
        boolean adFree = isPurchased();
        Log.d(TAG, "User is " + (adFree ? "PREMIUM" : "NOT PREMIUM"));
        notifyListeners();

        updatePurchaseState();
    }

    @Override
    public void a(l result, n purchase) {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        purchaseInFlight = false;
        if (result.b()) {
            onPurchaseSucceeded(purchase);
        } else {
            Log.d(TAG, "Result failure.");
        }

        updatePurchaseState();
    }

    /**
     * Called when the helper has been released.
     */
    protected void onHelperReleased(h helper) {
        // Only react to the release of the current helper.
        if (helper == helperListener) {
            releaseHelper();
        }
    }

    private void releaseHelper() {
        // helperListener is cleared before helper.a(), so onHelperReleased ignores any release
        // report from the old callback. Requires helper to be non-null.
        com.example.android.trivialdrivesample.util.d helper = this.helper;
        helperListener = null;
        setupComplete = false;
        this.helper = null;
        purchaseInFlight = false;
        helper.a();
    }

    /** Called when the user has successful purchased their entitlement */
    protected void onPurchaseSucceeded(n purchase) {
        if (purchase.b().equals("feature.ad_free")) {
            // bought the premium upgrade!
            Log.d(TAG, "Purchase is premiumAccount upgrade. Congratulating user.");
            setAdFree(true);
        }
        notifyListeners();
    }

    private void updatePurchaseState() {
        if (shouldQueryInventory()) {
            // We may have released this and will have to reinitialize
            // the helper for them.
            if (helper == null) {
                startHelper();
            } 
            // If the helper is initialized and we aren't already processing
            // the old request.
            else if (setupComplete && !purchaseInFlight) {
                resumePurchase();
            }
        }
    }

    /**
     * True while an inventory query or a purchase request is pending.
     */
    private boolean shouldQueryInventory() {
        return inventoryPending || requestTracker.isFlagSet();
    }

    private void resumePurchase() {
        // A pending purchase takes precedence over the inventory query.
        if (requestTracker.isFlagSet()) {
            // purchase started, continue with it.
            launchPurchaseFlow();
        } else if (inventoryPending) {
            queryInventory();
        }
    }

    /**
     * Launches the purchase flow for the pending request. A request that
     * has waited longer than 3 seconds is dropped, and any pending inventory
     * query runs instead.
     */
    private void launchPurchaseFlow() {
        // Captured first because resetPurchaseState clears both fields.
        long startTime = this.purchaseStartTime;
        Activity activity = this.activity;
        resetPurchaseState();
        long now = getClock().elapsedRealtime();
        // Elapsed time is in ms. For example, a request started at 10000 and resumed at 13500
        // gives 3500 > 3000, so it is dropped. A start time of -1 skips the check.
        if (startTime != -1 && now - startTime > 3 * 1000) {
            // timeout, don't wait any longer to cancel.
            Log.i(TAG, "User purchase request timed out, ignoring");
            // The flag is now clear, so this only runs a pending inventory query.
            resumePurchase();
        } else {
            // call out to helper
            purchaseInFlight = true;
            // Recorded so onActivityResult ignores results once this helper is replaced.
            purchaseHelper = helper;
            helper.a(activity, "feature.ad_free",
                    10001, this, "");
        }
    }

    private void queryInventory() {
        // Blocks updatePurchaseState from resuming again until the inventory callback clears it.
        purchaseInFlight = true;
        helper.a(this);
    }

    private void resetPurchaseState() {
        // Clears the pending purchase request.
        activity = null;
        // beginRequest(false) still bumps the count, which startPurchase relies on.
        requestTracker.beginRequest(false);
        purchaseStartTime = 0;
    }

    protected com.example.android.trivialdrivesample.util.d createHelper() {
        return new com.example.android.trivialdrivesample.util.d(context, getLicenseKey());
    }

    protected ElapsedClock getClock() {
        return ElapsedClock.getInstance();
    }

    protected void setAdFree(boolean b) {
        entitlementState = EntitlementState.VERIFIED;
        adFree = b;
        // Persisted on every call, and the next instance reads it through isPurchased.
        entitlementStore.setAdFree(b);
    }

    protected String getLicenseKey() {
        // The key is stored in parts as string resources gb_k0 .. gb_k3
        StringBuffer buffer = new StringBuffer();
        // Parts are concatenated in index order. A missing or inaccessible part is skipped rather
        // than failing.
        for (int i = 0; i < 4; i++) {
            try {
                int res = R.string.class.getField("gb_k" + i).getInt(R.string.class);
                String part = context.getString(res);
                buffer.append(part);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                continue;
            }
        }
        String decoded = buffer.toString();
        return decoded;
    }

    protected void notifyListeners() {
        listeners.ensureWritable();
    }
}
