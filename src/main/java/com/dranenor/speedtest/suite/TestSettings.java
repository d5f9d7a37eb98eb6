package com.dranenor.speedtest.suite;

/**
 * The HTTP (V2) suite's settings: the shared SuiteConfig plus whether a random query value is
 * appended to each test URL so that no cache answers it.
 */
public class TestSettings extends SuiteConfig {

    private boolean featureEnabled = true;

    public TestSettings() {
    }

    public TestSettings(TestSettings toCopy) {
        super(toCopy);
        featureEnabled = toCopy.featureEnabled;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }
}
