/*
 * Adds a latency algorithm choice to SuiteConfig, defaulting to LATENCY_ALGO_MIN. A copy
 * constructor, equals and hashCode fold the new field into the parent's versions. The setter
 * accepts only the two constants, so the field never holds another value.
 */
package com.dranenor.speedtest.v3suite;

import com.dranenor.annotations.NativeCallable;
import com.dranenor.speedtest.suite.SuiteConfig;

@NativeCallable
public class SuiteConfigV3 extends SuiteConfig {

    public static final int LATENCY_ALGO_MIN = 0;
    public static final int LATENCY_ALGO_MEAN = 1;

    private int mLatencyAlgorithm = LATENCY_ALGO_MIN;

    public SuiteConfigV3() {
        super();
    }

    public SuiteConfigV3(SuiteConfigV3 other) {
        super(other);
        // super(other) copies the parent fields first; this line adds the one field the parent
        // does not know.
        mLatencyAlgorithm = other.mLatencyAlgorithm;
    }

    public int getLatencyAlgorithm() {
        return mLatencyAlgorithm;
    }

    /**
     * Set the latency algorithm
     * <p>
     * The supported algorithms are {@link #LATENCY_ALGO_MIN} and {@link #LATENCY_ALGO_MEAN}.
     */
    public void setLatencyAlgorithm(int latencyAlgorithm) {
        switch (latencyAlgorithm) {
            case LATENCY_ALGO_MIN:
            case LATENCY_ALGO_MEAN:
                mLatencyAlgorithm = latencyAlgorithm;
                break;
            default:
                // For example, setLatencyAlgorithm(2) throws and leaves the stored value
                // unchanged.
                throw new IllegalArgumentException("Unknown latency algorithm: " + latencyAlgorithm);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain SuiteConfigV3.
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;

        SuiteConfigV3 that = (SuiteConfigV3) other;

        return mLatencyAlgorithm == that.mLatencyAlgorithm;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a parent hash h and LATENCY_ALGO_MEAN, the result is 31 × h + 1.
        result = 31 * result + mLatencyAlgorithm;
        return result;
    }
}
