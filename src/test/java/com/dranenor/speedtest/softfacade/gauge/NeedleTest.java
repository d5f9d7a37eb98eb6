/*
 * Checks GaugeSurfaceView.needleFor, which maps a speed to a needle angle, against the label
 * angles GaugeRenderer draws. Each test sets the speed unit on the application and loads it into
 * the engine first, because the mapping depends on the unit.
 */
package com.dranenor.speedtest.softfacade.gauge;

import static org.junit.Assert.assertEquals;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.BandwidthUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The needle points at the dial's own labels, linear in between, in the unit the speed shows in.
 */
@RunWith(RobolectricTestRunner.class)
public class NeedleTest {

    /** The angle of the dial's label k, where the renderer draws it. */
    private static float label(int k) {
        // Every fifth entry of speedThresholds is a label; subtracting 118.27 puts it on the
        // needle's scale, where speed 0 gives -118.27.
        return GaugeRenderer.speedThresholds[5 * k] - 118.27f;
    }

    @Test
    public void theNeedleIsLinearBetweenTheMbpsLabelsAndStopsAtTheLast() {
        SpeedTestApplication.instance.setSpeedUnit(BandwidthUnit.Mbps);
        SpeedTestApplication.instance.getEngine().loadSpeedUnit();
        // One Mbps step: 125000 is 10^6 / 8. Label 1 is at 1 step, label 4 at 5 steps and label 8
        // at 50.
        long mbps = 125000;
        assertEquals(-118.27f, GaugeSurfaceView.needleFor(0), 1e-3);
        assertEquals(label(1), GaugeSurfaceView.needleFor(mbps), 1e-3);
        assertEquals(label(4), GaugeSurfaceView.needleFor(5 * mbps), 1e-3);
        // 7.5 steps lies halfway between labels 4 (5) and 5 (10), so the angle is the average of
        // theirs; the needle is linear within a segment.
        assertEquals((label(4) + label(5)) / 2, GaugeSurfaceView.needleFor(15 * mbps / 2), 1e-3);
        assertEquals(label(8), GaugeSurfaceView.needleFor(50 * mbps), 1e-3);
        // 500 steps is past the last label, and the needle stops at label 8.
        assertEquals(label(8), GaugeSurfaceView.needleFor(500 * mbps), 1e-3);
    }

    @Test
    public void otherUnitsUseTheHundredsDial() {
        SpeedTestApplication.instance.setSpeedUnit(BandwidthUnit.kBps);
        SpeedTestApplication.instance.getEngine().loadSpeedUnit();
        // In kB/s, 100000 lands on label 1 and 1000000 on label 5.
        assertEquals(label(1), GaugeSurfaceView.needleFor(100000), 1e-3);
        assertEquals(label(5), GaugeSurfaceView.needleFor(1000000), 1e-3);
    }
}
