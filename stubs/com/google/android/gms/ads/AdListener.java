// Stand-in for the Google Mobile Ads SDK: listener for ad load events. Only the member the app
// overrides is here.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a load fails; 3 means no fill. The stand-in loaders never call it. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
