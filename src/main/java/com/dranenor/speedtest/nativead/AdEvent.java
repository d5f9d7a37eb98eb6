/*
 * Lists ad lifecycle and failure events, each with a tracked flag that is true only for the
 * constants passed true and false for the rest.
 */
package com.dranenor.speedtest.nativead;

public enum AdEvent {
    AdShown(true),
    AdReShown(true),
    AdHidden(true),
    AdViewed(true),
    AdClicked(true),
    AdFetchBegin(true),
    AdFetchOk(true),
    AdFetchFail(true),
    AdDisabledScreenTooSmall(true),
    AdNotAvailableInTime(true),
    AdMetadataFail, 
    NoFill, 
    CascNoInnerRequests, 
    InMobiInitializationError,
    InMobiNotInitialized,
    InMobiMetadataInternalError, 
    InMobiMetadateNetworkError, 
    InMobiMetadataFetchFail, 
    InMobiMetadataError,
    IconFail, 
    ImageFail,
    InMobiFailEmptyLandingUrl,
    //
    // pubnative events
    //
    PubNativeMetadataFail,
    PubNativeSelectInstalledApp,
    PubNativeViewRecorded,
    PubNativeViewRecordFail,
    //
    // MoPub events
    //
    MoPubError,

    DfpError,;

    AdEvent() {
        tracked = false;
    }

    AdEvent(boolean tracked) {
        this.tracked = tracked;
    }

    /**
     * This initializer runs before any constructor body, so the value a constructor assigns is the
     * one kept.
     */
    boolean tracked = false;

    boolean isTracked() {
        return tracked;
    }
}
