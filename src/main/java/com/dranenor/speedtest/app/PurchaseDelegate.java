/*
 * Wraps a PurchaseService and forwards every call to it unchanged, except that startPurchase
 * catches errors. An UnsupportedOperationException becomes a feedback prompt with the localized
 * not-supported text, and a PurchaseException ends the call without a prompt or rethrow.
 * Listeners, readiness and purchase state all come from the wrapped service.
 */
package com.dranenor.speedtest.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranenor.speedtest.purchase.PurchaseException;
import com.dranenor.speedtest.purchase.PurchaseListener;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.yuelong.wangsuceshi.R;

public class PurchaseDelegate implements PurchaseService {

    protected final Context context;
    private final PurchaseService purchases;
    private final PromptCoordinator userPrompt;

    public PurchaseDelegate(Context context, PurchaseService purchases, PromptCoordinator prompt) {
        this.context = context;
        this.purchases = purchases;
        userPrompt = prompt;
    }

    @Override
    public void addListener(PurchaseListener listener) {
        purchases.addListener(listener);
    }

    @Override
    public boolean removeListener(PurchaseListener listener) {
        return purchases.removeListener(listener);
    }

    @Override
    public void initialize() {
        // DefaultAppComponents calls this once, right after building the delegate.
        purchases.initialize();
    }

    @Override
    public void onResume(Activity activity) {
        purchases.onResume(activity);
    }

    @Override
    public void startPurchase(Activity activity) {
        try {
            // Any other exception type passes through to the caller.
            purchases.startPurchase(activity);
        } catch (UnsupportedOperationException error) {
            userPrompt.showFeedbackPrompt(context.getString(R.string.purchase_not_supported));
        } catch (PurchaseException error) {
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return purchases.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isPurchased() {
        return purchases.isPurchased();
    }

    @Override
    public boolean isReady() {
        return purchases.isReady();
    }
}
