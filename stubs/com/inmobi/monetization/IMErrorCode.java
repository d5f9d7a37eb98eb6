// Stand-in for the InMobi 4.x SDK: error codes of a native ad request (those the app reads).
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL,
    INTERNAL_ERROR,
    NETWORK_ERROR
}
