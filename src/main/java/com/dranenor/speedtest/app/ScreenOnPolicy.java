package com.dranenor.speedtest.app;

/**
 * A single yes/no setting, handed to MainActivity by ActivityScreenBinder.
 */
public interface ScreenOnPolicy {
    boolean isEnabled();
}
