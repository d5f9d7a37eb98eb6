// Stand-in for the Trivial Drive in-app billing helper (ProGuard names as the app uses them):
// the result of a billing call (IabResult). Response 0 means success.
package com.example.android.trivialdrivesample.util;

public class l {

    private final int response;
    private final String message;

    public l(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** True on success. */
    public boolean b() {
        return response == 0;
    }

    /** True on failure. */
    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        // The real IabResult shows a text description of the response, not its number.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
