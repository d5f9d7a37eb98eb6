// Stand-in for an outside start-up hook that the main screen attaches to; no registry serves it.
// It does nothing.
package startup.hook.loader;

import android.app.Activity;

public class StartupHook {
    public static void attach(Activity activity) {
    }
}
