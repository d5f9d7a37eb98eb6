// Stand-in for Chromium's generated list of the native libraries an app loads. It names the one
// library this build makes: the JNI stand-in in stubs/native (libsuite).
package org.chromium.base.library_loader;

public class NativeLibraries {
    public static final String[] LIBRARIES = {"suite"};
}
