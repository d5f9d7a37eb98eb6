// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// listener for the end of an inventory query (QueryInventoryFinishedListener).
package com.example.android.trivialdrivesample.util;

public interface k {

    void a(l result, m inventory);
}
