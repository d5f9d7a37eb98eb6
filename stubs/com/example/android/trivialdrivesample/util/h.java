// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// listener told when the helper has been released. The stand-in helper never fires it.
package com.example.android.trivialdrivesample.util;

public interface h {

    void a();
}
