package com.dranenor.speedtestengine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the engine reads from the device: the wifi connection, the location and the device id.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aConfiguredProtectedNetworkCountsAsSecured() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.addNetwork(home);
        assertTrue(new WifiState(app).isSecured());
    }

    @Test
    public void aMissingFixIsTakenAsNoLocation() {
        SpeedTestEngine engine = SpeedTestEngine.getInstance();
        engine.init(app);
        engine.updateLocation(null, LocationProvider.Gps);
        assertNull(engine.getLocation());
    }
}
