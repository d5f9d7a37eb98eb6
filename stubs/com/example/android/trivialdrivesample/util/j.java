// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// listener for the end of the helper's setup (OnIabSetupFinishedListener).
package com.example.android.trivialdrivesample.util;

public interface j {

    void a(l result);
}
