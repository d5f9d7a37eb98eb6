/*
 * Package-private fields that code in this package sets and reads directly. All are null until
 * assigned.
 */
package com.dranenor.speedtest.nativead.inmobi;

import com.inmobi.monetization.IMNative;

/**
 * What one InMobi native ad is made of: the SDK's ad, its metadata and its two downloaded images.
 */
class NativeAdContent {
    IMNative nativeAd;
    byte[] imageBytes;
    byte[] iconBytes;
    InMobiMetadata metadata;
}
