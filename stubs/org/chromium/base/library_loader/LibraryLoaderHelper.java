// Stand-in for Chromium's library loader helper. Its workaround loads a library that the system
// loader could not find by trying the load once more; there is no unpacked copy to delete.
package org.chromium.base.library_loader;

import android.content.Context;

public class LibraryLoaderHelper {
    public static boolean tryLoadLibraryUsingWorkaround(Context context, String library) {
        try {
            System.loadLibrary(library);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static void deleteWorkaroundLibrariesSynchronously(Context context) {
    }
}
