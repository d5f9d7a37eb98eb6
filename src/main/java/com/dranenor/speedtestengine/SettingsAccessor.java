package com.dranenor.speedtestengine;

/**
 * Provides raw access to settings to external components
 */
public class SettingsAccessor {

  /**
   * Goes through SettingsStore's static context, so setContext must have run first.
   */
  public String getString(String key, String defaultValue) {
    return SettingsStore.getStringPref(key, defaultValue);
  }

  public boolean setString(String key, String value) {
    return SettingsStore.setStringPref(key, value);
  }
}
