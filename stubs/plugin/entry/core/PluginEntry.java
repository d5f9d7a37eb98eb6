// Stand-in for an outside plug-in entry point that the main screen initialises; no registry serves
// it. It does nothing.
package plugin.entry.core;

import android.app.Activity;

public class PluginEntry {
    public static void init(Activity activity) {
    }
}
