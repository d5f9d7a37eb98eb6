package com.dranenor.speedtest.nativead;

import com.dranenor.error.TestError;
import com.dranenor.speedtest.purchase.PurchaseListener;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.TestListener;
import com.dranenor.speedtestengine.TestType;

/**
 * Receives events from the test subsystem and the purchase service and
 * routes them to the ad policy.
 */
public class AdEventRouter implements PurchaseListener, TestListener {

    private final AdPolicy policy;
    private PurchaseService purchaseState;

    public AdEventRouter(AdPolicy policy) {
        this.policy = policy;
    }

    public void attach(SpeedTestHandler handler, PurchaseService purchaseListenerService) {

        // Test events go to the policy from here on.
        handler.addListener(this);
        purchaseState = purchaseListenerService;

        // The listener is registered before the initial state is applied, so no update is missed
        // in between.
        purchaseState.addListener(this);

        // Apply the initial purchase state
        onUpdate();
    }

    // PurchaseListener

    @Override
    public void onUpdate() {
        // Tell the policy manager
        policy.onPurchaseChanged(purchaseState);
    }

    // Some kind of error happened

    @Override
    public void onError(TestError error) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onTestsStarted() {
        // When the tests start, the displayed ad is dropped.
        policy.invalidateAd();
    }

    @Override
    public void onTestsFinished() {
        // The ad fetch may still be in progress when the tests stop
        policy.checkPendingFetch();
    }

    @Override
    public void onTestUpdate(TestType testType, Reading result) {
    }

    @Override
    public void onTestComplete(TestType testType, Reading result) {
        // Every completed phase is forwarded; the policy acts only on Download.
        policy.onPhaseChanged(testType);
    }

    @Override
    public void onTestFailed(TestType testType, TestError error) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStepChanged(int step) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPreparing() {
    }
}
