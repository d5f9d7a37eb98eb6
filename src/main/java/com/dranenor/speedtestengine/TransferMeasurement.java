/*
 * Adds an int sample beside each float slot. sum() totals the samples, and a SpeedEstimator turns
 * the average and that sum into the smoothed figure.
 */
package com.dranenor.speedtestengine;

public class TransferMeasurement extends Measurement {

    private int sampleCount;
    private int[] samples;
    private SpeedEstimator smoother = null;
    private boolean smootherReady = false;
    private int smoothed;

    public TransferMeasurement(TestType type) {
        this(type, 1);
    }

    public TransferMeasurement(TestType type, int valueCount) {
        super(type, valueCount);
        sampleCount = valueCount;
        smoothed = 0;

        samples = new int[sampleCount];
        resetSamples();
    }

    public void resetSamples() {
        for (int i = 0; i < sampleCount; i++) {
            samples[i] = 0;
        }
    }

    /**
     * Stores the value and the sample in the same slot, then recomputes the smoothed figure.
     */
    public void addSample(int index, float value, int sample) {
        setValue(index, value);
        setSample(index, sample);
        updateSmoothed();
    }

    /**
     * Overwrites only slot 0's sample. Smoothing is refreshed only when there is more than one
     * slot.
     */
    public void addSingleSample(int sample) {
        if (sampleCount > 0) {
            setSample(0, sample);
            if (sampleCount > 1) {
                updateSmoothed();
            }
        }
    }

    protected void setSample(int index, int sample) {
        samples[index] = sample;
    }

    public int getSmoothed() {
        return smoothed;
    }

    /**
     * Adds the int samples into an int total; for example, samples {100, 250, 0} give 350.
     */
    public int sum() {
        int total = 0;
        for (int i = 0; i < sampleCount; i++) {
            total += samples[i];
        }

        return total;
    }

    private void updateSmoothed() {
        // The estimator is created once, on first need, around this measurement, and is reused for
        // every later update.
        if (!smootherReady) {
            smootherReady = true;
            smoother = new SpeedEstimator(this);
        }

        smoothed = smoother.estimate(getAverage(), sum());
    }
}
