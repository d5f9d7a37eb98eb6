// Stand-in for the InMobi 4.x SDK: initialising does nothing but log.
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public final class InMobi {

    private InMobi() {
    }

    public static void initialize(Context context, String appId) {
        Log.i("InMobi", "initialize appId=" + appId);
    }
}
