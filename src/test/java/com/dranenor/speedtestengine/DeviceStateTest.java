/*
 * Checks what the engine and its helpers read from the device: whether the connected wifi is
 * secured, the location the engine keeps, and the id it reports. Robolectric shadows set the wifi,
 * telephony and settings state. The engine is the shared SpeedTestEngine instance, so each test
 * resets the parts of it that it reads before checking them.
 */
package com.dranenor.speedtestengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dranenor.speedtest.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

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
        // The connection's SSID is bare while the saved configuration's is quoted. isSecured still
        // pairs the two and counts the WPA_PSK key management as secured.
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
        // init runs first so the engine is set up for this application. With no IP location and no
        // fix, getLocation gives null.
        engine.init(app);
        engine.setIpLocation(null);
        assertNull(engine.getLocation());
    }

    @Test
    public void aFirstFixIsTakenAndTheServerListFetchedForIt() {
        // AppRun starts the app and its local server; the finally block stops them even when an
        // assertion fails.
        AppRun run = new AppRun();
        try {
            SpeedTestEngine engine = SpeedTestEngine.getInstance();
            // Clearing the IP location makes this gps fix the first one the engine takes.
            engine.setIpLocation(null);
            Location fix = new Location("gps");
            fix.setLatitude(52.5);
            fix.setLongitude(13.4);
            // the app's handler hears of the first fix and fetches the server list for it
            engine.updateLocation(fix, LocationProvider.Gps);
            assertSame(fix, engine.getLocation());
            AppRun.waitFor("the config request", 20000, () -> !run.server.getConfigRequests().isEmpty());
            // Latitude 52.5 reaches the server formatted with five decimals, as 52.50000.
            assertEquals("52.50000", run.server.getConfigRequests().get(0).get("lat"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void withoutLeaveToReadThePhoneTheDeviceIdIsTheAndroidId() throws Exception {
        // With the read-phone-state permission off, getDeviceId falls back to the ANDROID_ID set
        // here.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // the engine caches the id it read when the app started
        Field cached = SpeedTestEngine.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        // Clearing the cached field by reflection makes getDeviceId read the id again under this
        // test's settings.
        cached.set(SpeedTestEngine.getInstance(), null);
        assertEquals("a1b2c3d4", SpeedTestEngine.getInstance().getDeviceId());
    }
}
