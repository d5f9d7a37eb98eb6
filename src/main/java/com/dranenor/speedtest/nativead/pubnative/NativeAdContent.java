/*
 * Package-private fields that code in this package assigns and reads directly. Each is null until
 * set.
 */
package com.dranenor.speedtest.nativead.pubnative;

import net.pubnative.library.model.response.NativeAd;

/**
 * What one PubNative ad is made of: the SDK's ad and its two downloaded images.
 */
class NativeAdContent {
    NativeAd nativeAd;
    byte[] iconBytes;
    byte[] imageBytes;
}
