/*
 * Describes a test run whose work is done in native code. The factories choose latency only, or
 * latency, download and upload. The constructor checks its arguments, records those stages in
 * order, then hands the command loop, server, port and config to the matching native initializer.
 * setProgressListener, startNextStage and cancel forward straight to native methods, and finalize
 * calls shutdownNative. getStages returns the stored list itself, not a copy.
 */
package com.dranenor.speedtest.v3suite;

import com.dranenor.annotations.NativeCallable;
import com.dranenor.speedtestengine.TestType;

import java.util.ArrayList;
import java.util.List;

@NativeCallable
public class Suite implements NativeHybrid {

    private final NativeHybridMixin mHybrid = new NativeHybridMixin();
    /**
     * Fixed at construction as [Latency, Download, Upload] or [Latency].
     */
    private final List<TestType> mStages;

    static public Suite createLDUSuite(
            JniCommandLoop commandLoop,
            String server,
            int port,
            SuiteConfigV3 config) {
        return new Suite(commandLoop, server, port, config, true);
    }

    static public Suite createLatencySuite(
            JniCommandLoop commandLoop,
            String server,
            int port,
            SuiteConfigV3 config) {
        return new Suite(commandLoop, server, port, config, false);
    }

    @Override
    protected void finalize() throws Throwable {
        shutdownNative();
        super.finalize();
    }

    protected Suite(
            JniCommandLoop commandLoop,
            String server,
            int port,
            SuiteConfigV3 config,
            boolean includeLDU) {
        // Only commandLoop and server are checked here; config and port pass through unvalidated.
        if (commandLoop == null) {
            throw new NullPointerException("jni loop is null");
        } else if (server == null) {
            throw new NullPointerException("host is null");
        }
        // createLDUSuite passes true, giving three stages and initializeNativeLDU.
        // createLatencySuite passes false, giving one stage and initializeNativeL.
        if (includeLDU) {
            mStages = new ArrayList<>(3);
            mStages.add(TestType.Latency);
            mStages.add(TestType.Download);
            mStages.add(TestType.Upload);
            initializeNativeLDU(commandLoop, server, port, config);
        } else {
            mStages = new ArrayList<>(1);
            mStages.add(TestType.Latency);
            initializeNativeL(commandLoop, server, port, config);
        }
    }

    /**
     * The listener goes only to native code; this class keeps no Java reference to it.
     */
    public void setProgressListener(ProgressListener listener) {
        setProgressListenerNative(listener);
    }

    public List<TestType> getStages() {
        return mStages;
    }

    @Override
    public long getNativeInstance() {
        return mHybrid.getNativeInstance();
    }

    @Override
    public long setNativeInstance(long nativePtr) {
        return mHybrid.setNativeInstance(nativePtr);
    }

    /**
     * Java keeps no record of the current stage; which stage starts next is decided in native
     * code.
     */
    public void startNextStage() {
        startNextStageNative();
    }

    public void cancel() {
        cancelNative();
    }

    private native void setProgressListenerNative(ProgressListener listener);
    private native void startNextStageNative();
    private native void cancelNative();

    protected native void initializeNativeL(
            JniCommandLoop commandLoop,
            String server,
            int port,
            SuiteConfigV3 config);

    protected native void initializeNativeLDU(
            JniCommandLoop commandLoop,
            String server,
            int port,
            SuiteConfigV3 config);

    protected native void shutdownNative();
}
