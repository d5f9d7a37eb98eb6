/*
 * Owns a native command loop. The constructor sets up the native side, start runs runNative on a
 * new daemon thread, and shutdown asks native code to stop. Atomic flags allow start to succeed
 * once and let shutdown reach native code at most once, even when finalize calls it again. The
 * native pointer lives in a NativeHybridMixin behind the NativeHybrid getter and setter.
 */
package com.dranenor.speedtest.v3suite;

import com.dranenor.annotations.NativeCallable;

import java.util.concurrent.atomic.AtomicBoolean;

@NativeCallable
public class JniCommandLoop implements NativeHybrid, Runnable {

    private final AtomicBoolean mIsStarted = new AtomicBoolean(false);
    private final AtomicBoolean mIsShutdown = new AtomicBoolean(false);
    private final NativeHybridMixin mHybrid = new NativeHybridMixin();

    private Thread mThread;

    public JniCommandLoop() {
        initializeNative();
    }

    public void start() {
        // A second call throws even after shutdown, so a loop is never restarted.
        if (!mIsStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("Already started");
        }
        // The identity hash in the name tells the threads of separate loops apart.
        mThread = new Thread(this, "JniCommandLoop " + System.identityHashCode(this));
        // As a daemon, this thread does not keep the JVM alive on its own.
        mThread.setDaemon(true);
        mThread.start();
    }

    @Override
    public void run() {
        runNative();
    }

    public void shutdown() {
        if (mIsShutdown.compareAndSet(false, true)) {
            shutdownNative();
        }
    }

    @Override
    public long getNativeInstance() {
        return mHybrid.getNativeInstance();
    }

    @Override
    public long setNativeInstance(long ptr) {
        return mHybrid.setNativeInstance(ptr);
    }

    @Override
    protected void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }

    private native void runNative();
    private native void initializeNative();
    private native void shutdownNative();
}
