/*
 * Keeps the latest, smallest and largest latency samples, with -1 meaning no sample has arrived
 * yet.
 */
package com.dranenor.speedtestengine;

public class LatencyMeasurement extends Measurement {

    private int min;
    private int max;

    // The most recent sample
    private int last;

    public LatencyMeasurement(TestType type) {
        super(type);
        min = -1;
        max = -1;
        last = -1;
    }

    public int getMin() {
        return min;
    }

    public int getLast() {
        return last;
    }

    public void addSample(int sample) {
        last = sample;

        // Because -1 means unset, the first sample becomes both max and min; samples 40 then 25
        // give max 40, min 25, last 25.
        if (max == -1 || max < sample) {
            max = sample;
        }

        if (min == -1 || min > sample) {
            min = sample;
        }
    }
}
