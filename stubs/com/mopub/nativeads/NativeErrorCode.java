// Stand-in for the MoPub native ads SDK: error codes of a native request (those the app reads).
// The stand-in request never fails.
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_RESPONSE,
    NETWORK_NO_FILL
}
