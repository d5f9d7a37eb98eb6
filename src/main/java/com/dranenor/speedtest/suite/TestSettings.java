/*
 * Extends SuiteConfig with one flag, on by default, and adds a copy constructor that carries over
 * both the inherited settings and that flag.
 */
package com.dranenor.speedtest.suite;

/**
 * The HTTP (V2) suite's settings: the shared SuiteConfig plus whether a random query value is
 * appended to each test URL so that no cache answers it.
 */
public class TestSettings extends SuiteConfig {

    private boolean appendRandomUrl = true;

    public TestSettings() {
    }

    public TestSettings(TestSettings toCopy) {
        super(toCopy);
        // Setting the flag on the copy later leaves the original's flag unchanged.
        appendRandomUrl = toCopy.appendRandomUrl;
    }

    public boolean isAppendRandomUrl() {
        return appendRandomUrl;
    }

    public void setAppendRandomUrl(boolean enabled) {
        appendRandomUrl = enabled;
    }
}
