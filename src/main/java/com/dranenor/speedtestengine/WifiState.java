/*
 * Takes a one-time snapshot of the current Wi-Fi connection from WifiManager: SSID, BSSID, signal
 * strength, and whether the matching saved network uses key management. If anything throws, it is
 * logged, and fields not yet filled keep their defaults: not secured, null names, rssi 0.
 */
package com.dranenor.speedtestengine;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiState {
  private boolean secured = false;
  private String ssid = null;
  private String bssid = null;
  private int rssi = 0;

  public WifiState(Context ctx) {
    try {
      WifiManager wi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wi.getConnectionInfo();
      this.ssid = wifiInfo.getSSID();
      this.bssid = wifiInfo.getBSSID();
      this.rssi = wifiInfo.getRssi();
      List<WifiConfiguration> list = wi.getConfiguredNetworks();
      int len = list == null ? 0 : list.size();
      for (int i = 0; i < len; i++) {
      WifiConfiguration wc = list.get(i);
      if (wc.SSID != null &&
          stripQuotes(wc.SSID).equalsIgnoreCase(stripQuotes(ssid))) {
        // The network counts as secured unless its allowed key management includes NONE. The first
        // matching saved network decides.
        this.secured = !wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
        break;
        }
      }
    } catch(Exception ex) {Log.e("WifiConfig","Failure obtaining wifi state",ex);}
  }

  public static String stripQuotes(String value) {
      int len = value != null ? value.length() : 0;
      // Removes one pair of surrounding double quotes, so "\"lab\"" becomes lab. Null,
      // one-character strings and strings quoted on only one side are returned unchanged.
      if(len >= 2 && value.substring(0, 1).equals("\"") && value.substring(len - 1, len).equals("\"")) {
          value = value.substring(1, len - 1);
      }

      return value;
  }

  public boolean isSecured() {return this.secured;}
  public String getSsid() {return this.ssid;}
  public String getBssid() {return this.bssid;}
  public int getRssi() {return this.rssi;}
}
