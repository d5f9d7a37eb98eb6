// Stand-in for the PubNative v1 library (ProGuard names as the app uses them): an ad request.
// It stores nothing and has no server: its URL is Uri.EMPTY, so any fetch of it fails at once.
package net.pubnative.library.model.request;

import android.content.Context;
import android.net.Uri;

public class a {

    public a(String appToken, net.pubnative.library.model.a type) {
    }

    /** Sets the number of ads asked for. */
    public void a(int adCount) {
    }

    /** Fills in the device parameters. */
    public void a(Context context) {
    }

    /** Sets the icon size. */
    public void a(int width, int height) {
    }

    /** Sets the banner size. */
    public void b(int width, int height) {
    }

    /** Reads a request parameter; none are stored, so this is always null. */
    public String a(String name) {
        return null;
    }

    /** The request URL: Uri.EMPTY, as there is no server. */
    public Uri a() {
        return Uri.EMPTY;
    }
}
