/*
 * Enumerates the stages of a speed test run, each carrying a mutable enabled flag.
 */
package com.dranenor.speedtest.softfacade.fragments;

public enum TestState {
    None,
    LocatingClosestServer,
    BeginTestButton,
    Latency,
    BeforeDownload,
    Download,
    BeforeUpload,
    Upload,
    BeforeResult,
    Result,
    Restart,
    Error;

    /**
     * There is one flag per constant and it starts false; each constant is a single shared
     * instance, so setEnabled changes what every holder of that constant sees.
     */
    private boolean enabled;

    public void setEnabled(boolean updatedEnabledStatus) {
        this.enabled = updatedEnabledStatus;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
