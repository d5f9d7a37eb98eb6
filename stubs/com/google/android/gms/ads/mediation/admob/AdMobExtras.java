// Stand-in for the Google Mobile Ads SDK: extra parameters for the AdMob network. It only keeps
// the bundle it is given.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AdMobExtras" + extras;
    }
}
