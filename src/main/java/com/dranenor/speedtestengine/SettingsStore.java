/*
 * Wraps the private "SpeedTestSettings" SharedPreferences with static typed getters and setters,
 * each committing synchronously. Overloads without a Context use the static context set by
 * setContext, so setContext must run before them. It also caches the device's network addresses as
 * one comma-separated string under "LocalInetAddress". A GeoFix is stored as four keys derived
 * from one base key.
 */
package com.dranenor.speedtestengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dranenor.zwanooutils.IpAddressValidator;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Contains a list of static functions that are responsible for storing and retrieving
 * preferences and other settings.
 */
public class SettingsStore {
  /**
   * Read by every Context-less overload; while it is null, getPrefs dereferences null and those
   * calls throw NullPointerException.
   */
  protected static Context context = null;
  
  public static void setContext(Context ctx) {
    context = ctx;
  }

  /** Retrieves the local network address in comma delimited format */
  public static String getLocalInetAddress() {
    return readLocalInetAddress(true);
  }
  
  /** Recalculate the local network address and store it */
  public static void updateLocalInetAddress() {
    StringBuilder sb = new StringBuilder(15);
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          // Skips any address equal to the one InetAddress.getLocalHost resolves to; that lookup
          // may throw UnknownHostException, handled below.
          if (!inetAddress.getHostAddress().equalsIgnoreCase(InetAddress.getLocalHost().getHostAddress())){
            String tempIpAddress = inetAddress.getHostAddress();
            // Rejected addresses are dropped before any separator is written, so no empty entries
            // appear.
            if (!IpAddressValidator.isValid(tempIpAddress)) {
              continue;
            }

            // The separator goes only between entries, e.g. two addresses give "a, b".
            if (sb.length() > 0) {
              sb.append(", ");
            }
            sb.append(tempIpAddress);
          }
        }
      }
    } catch (UnknownHostException e) { 
      // "unknown" is appended after any addresses already gathered, so the value stored below is
      // not empty in this case.
      sb.append("unknown");
      Log.e("SettingsDb", e.getMessage());
    } catch (SocketException e2) { 
      sb.append("unknown");
      Log.e("SettingsDb", e2.getMessage() == null ? e2.toString() : e2.getMessage());
    }

    if (sb.length() > 0) {
      setStringPref("LocalInetAddress", sb.toString());
    } else {
      // A null value makes putString act as a removal, so later reads fall back to their default.
      setStringPref("LocalInetAddress", null);
    }
  }
  
  /** Retrieves the cached local network address */
  public static String readLocalInetAddress(boolean recalculateIfRegistrationChanged) {
    // Returns the last value stored by updateLocalInetAddress, or an empty string when the key is
    // absent.
    String value = getStringPref("LocalInetAddress", "");
    return value;
  }

  public static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("SpeedTestSettings", Context.MODE_PRIVATE);
  }
  
  protected static String getStringPref(String key, String defaultValue) {
    return getPrefs(context).getString(key, defaultValue);
  }
  
  public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
    return getPrefs(context).getBoolean(key, defaultValue);
  }
  
  public static int getIntPref(Context context, String key, int defaultValue) {
    return getPrefs(context).getInt(key, defaultValue);
  }

  protected static long getLongPref(String key, long defaultValue) {
    return getPrefs(context).getLong(key, defaultValue);
  }

  public static long getLongPref(Context context, String key, long defaultValue) {
    return getPrefs(context).getLong(key, defaultValue);
  }

  public static String getStringPref(Context context, String key, String defaultValue) {
    return getPrefs(context).getString(key, defaultValue);
  }

  public static boolean setStringPref(Context context, String key, String value) {
    SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
    
    prefsEditor.putString(key, value);
    // commit writes synchronously and returns whether the write reached storage.
    return prefsEditor.commit();
  }
  
  protected static boolean setStringPref(String key, String value) {
    return setStringPref(context, key, value);
  }

  public static boolean setBooleanPref(Context context, String key, boolean value) {
    SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
    
    prefsEditor.putBoolean(key, value);
    return prefsEditor.commit();
  }

  public static boolean setIntPref(Context context, String key, int value) {
    SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
    
    prefsEditor.putInt(key, value);
    return prefsEditor.commit();
  }

  public static boolean setLongPref(Context context, String key, long value) {
    SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
    
    prefsEditor.putLong(key, value);
    return prefsEditor.commit();
  }

  protected static boolean setLongPref(String key, long value) {
    return setLongPref(context, key, value);
  }
  
  protected static boolean setLocationPref(String key, GeoFix value) {
    return setLocationPref(context, key, value);
  }
  
  public static boolean setLocationPref(Context context, String key, GeoFix value) {
    if (value == null) {
      // A null fix is replaced by a new GeoFix, so all four keys are still written.
      value = new GeoFix();
    }
    SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
    
    // Keys come from the base key, e.g. "myCurrentGpsLocation" gives myCurrentGpsLocation_source,
    // _lat, _lon and _last_update.
    prefsEditor.putInt(String.format("%s_source", key), value.getSourceId());
    // Coordinates are narrowed to float, keeping about seven significant digits.
    prefsEditor.putFloat(String.format("%s_lat", key), (float) value.latitude);
    prefsEditor.putFloat(String.format("%s_lon", key), (float) value.longitude);
    prefsEditor.putLong(String.format("%s_last_update", key), value.time.getTime());
    return prefsEditor.commit();
  }
  
  public static GeoFix getLocationPref(Context context, String key, GeoFix defaultValue) {
    GeoFix value = new GeoFix();
    // Missing keys read as -1, so an unknown base key yields source -1 and time -1 ms.
    value.setSource(getPrefs(context).getInt(String.format("%s_source", key), -1));
    value.latitude = getPrefs(context).getFloat(String.format("%s_lat", key), -1);
    value.longitude = getPrefs(context).getFloat(String.format("%s_lon", key), -1);
    value.time = new Date(getPrefs(context).getLong(String.format("%s_last_update", key), -1));
    
    // The fix counts as absent only when both coordinates read -1; then defaultValue, which may be
    // null, is returned instead.
    if (value.longitude == -1 && value.latitude == -1) {
      value = defaultValue;
    }
    return value;
  }
}
