// Stand-in for the UserVoice SDK: there is no forum service, so launching the forum only logs the
// site and forum id (android.util.Log tag "UserVoice") and opens nothing.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public final class UserVoice {

    private static final String TAG = "UserVoice";

    private static Config config;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    /** Launches the forum. */
    public static void launchForum(Context context) {
        Config c = config;
        if (c == null) {
            Log.i(TAG, "launchForum without init");
            return;
        }
        Log.i(TAG, "launchForum site=" + c.getSite() + " forum=" + c.getForumId());
    }
}
