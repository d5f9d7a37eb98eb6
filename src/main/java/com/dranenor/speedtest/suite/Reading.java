package com.dranenor.speedtest.suite;

import com.dranenor.annotations.NativeCallable;

/**
 * Holds values returned from libsuite. Conceptually, the speed test "suite" engine is
 * asked to execute latency calculations, download tests, and upload tests. During these
 * operations, the engine will asynchronously snapshot its internal calculations and post
 * them in {@link Reading} objects.
 *
 */

@NativeCallable
public class Reading {

    /**
     * Factory method for creating a snapshot that only contains latency information.
     */
    public static Reading createLatency(float latencyPercent, int latencyMillis) {
        // Bandwidth, bytes and elapsed time are always zero here, so equal latency inputs give
        // equal readings.
        return new Reading(latencyPercent, 0, 0, latencyMillis, 0);
    }

    /**
     * Factory method for creating a snapshot that contains transfer test information (upload or download).
     */
    public static Reading createTransfer(float transferPercent, long bandwidth, long bytesTransferred, long timeTransferringMillis) {
        // Latency is always zero here. Note the constructor takes latency before elapsed time.
        return new Reading(transferPercent, bandwidth, bytesTransferred, 0, timeTransferringMillis);
    }

    private final float mPercent;
    private final long mBandwidth;
    private final long mBytes;
    private final long mElapsedMillis;
    private final int mLatencyMillis;

    /**
     * Creates a {@link Reading} instance. For most usages, {@link Reading#createLatency}
     * or {@link Reading#createTransfer} should be used.
     *
     * Percent is expected to be a value in the set [0,1].
     * If percent is less than zero it will be clamped to zero, if greater than one then
     * one will be used.
     * bandwidth is measured in bits per second
     * Latency is measured in milliseconds
     */
    public Reading(float percent, long bandwidth, long bytes, int latencyMillis, long elapsedMillis) {
        // Examples: 1.5 becomes 1.0 and -0.2 becomes 0.0. -0.0 also becomes +0.0, because Math.max
        // treats +0.0 as larger.
        mPercent = clampPercent(percent);
        mBandwidth = bandwidth;
        mBytes = bytes;
        mLatencyMillis = latencyMillis;
        mElapsedMillis = elapsedMillis;
    }

    /**
     * Completion percent of the associated operation. It should always be in the range [0,1]
     */
    public float getPercent() {
        return mPercent;
    }

    /**
     * Bandwidth measured at the time of snapshot in bits per second. May be zero for
     * latency snapshots.
     */
    public long getBandwidth() {
        return mBandwidth;
    }

    /**
     * Transfer bytes measured at the time of snapshot. May be zero for
     * latency snapshots.
     */
    public long getBytes() {
        return mBytes;
    }

    /**
     * The duration of transfer of the first byte since the test was started. Will be
     * zero for latency snapshots.
     */
    public long getElapsedMillis() {
        return mElapsedMillis;
    }

    /**
     * Elapsed milliseconds since latency test was started. Will be zero for transfer snapshots.
     */
    public int getLatencyMillis() {
        return mLatencyMillis;
    }

    @Override
    public String toString() {
        return "Reading [mPercent=" + mPercent + " mBandwidth=" + mBandwidth
                + " mBytes=" + mBytes + " mElapsedMillis=" + mElapsedMillis + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reading reading = (Reading) o;

        if (mBandwidth != reading.mBandwidth) return false;
        if (mBytes != reading.mBytes) return false;
        if (mElapsedMillis != reading.mElapsedMillis) return false;
        if (mLatencyMillis != reading.mLatencyMillis) return false;
        // Float.compare treats NaN as equal to NaN, so a reading whose percent is NaN still equals
        // itself.
        return Float.compare(reading.mPercent, mPercent) == 0;

    }

    @Override
    public int hashCode() {
        // The stored percent is never -0.0, so mapping zero to 0 stays consistent with equals. NaN
        // always hashes to the same canonical bits.
        int result = (mPercent != +0.0f ? Float.floatToIntBits(mPercent) : 0);
        // Folds the 64-bit value into 32 bits, the same way Long.hashCode does.
        result = 31 * result + (int) (mBandwidth ^ (mBandwidth >>> 32));
        result = 31 * result + (int) (mBytes ^ (mBytes >>> 32));
        result = 31 * result + mLatencyMillis;
        result = 31 * result + (int) (mElapsedMillis ^ (mElapsedMillis >>> 32));
        return result;
    }

    /**
     * Both factories and the public constructor pass through here, so getPercent never goes
     * outside [0,1] except for NaN.
     */
    private static float clampPercent(float percent) {
        // Clamps into [0,1]; NaN passes through unchanged
        return Math.min(1.0f, Math.max(0.0f, percent));
    }
}
