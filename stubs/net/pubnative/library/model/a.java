// Stand-in for the PubNative v1 library (ProGuard names as the app uses them): the ad type.
package net.pubnative.library.model;

public enum a {
    NATIVE
}
