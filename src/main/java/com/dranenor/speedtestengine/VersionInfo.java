/*
 * Keeps a version string under one key in an Android Bundle. It can be built from a string or wrap
 * an existing bundle for reading.
 */
package com.dranenor.speedtestengine;

import android.os.Bundle;

public class VersionInfo {

  private Bundle bundle;

  public VersionInfo(String version) {
    this.bundle = new Bundle();
    this.bundle.putString("key_version", version);
  }

  public VersionInfo(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getVersion() {
    return this.bundle.getString("key_version");
  }

  public Bundle getBundle() {
    return bundle;
  }
}
