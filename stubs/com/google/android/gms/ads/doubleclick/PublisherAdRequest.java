// Stand-in for the Google Mobile Ads SDK: a DFP ad request. The builder accepts what the app
// gives it; nothing is sent anywhere.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

    /** The id that stands for the emulator in test device lists. */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
