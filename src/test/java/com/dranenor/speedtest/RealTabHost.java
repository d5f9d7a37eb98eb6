/*
 * Two empty shadow classes, one nested, that only carry @Implements; since they have no shadow
 * methods, calls on TabHost and TabSpec reach the platform code.
 */
package com.dranenor.speedtest;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's own TabHost and TabSpec shadows, which put the tab indicators on the
 * TabHost instead of its TabWidget; with no methods of their own, the platform's classes run as
 * on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
