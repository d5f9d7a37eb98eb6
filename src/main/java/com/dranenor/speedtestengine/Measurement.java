/*
 * Holds a fixed number of float slots for one test type and averages them. The slot count is set
 * at construction and never changes.
 */
package com.dranenor.speedtestengine;

public class Measurement {

    private int count = 0;
    private boolean active = false;
    private TestType type;
    private float[] values;

    public Measurement(TestType type) {
        this(type, 1);
    }

    public Measurement(TestType type, int valueCount) {
        this.count = valueCount;
        this.type = type;

        values = new float[this.count];
        for (int i = 0; i < this.count; i++) {
            values[i] = 0.0f;
        }
    }

    public TestType getType() {
        return type;
    }

    /**
     * All slots are summed and divided by count, with unset slots counting as 0, so values {10,
     * 20, 0} give 10. A count of 0 returns 0.
     */
    public float getAverage() {
        float sum = 0f;

        if (count > 0.0) {
            for (int i = 0; i < count; i++) {
                sum += values[i];
            }

            sum = sum / count;
        }

        return sum;
    }

    public void reset() {
        for (int i = 0; i < count; i++) {
            values[i] = 0.0f;
        }
    }

    /**
     * Overwrites slot 0 only. With no slots it does nothing.
     */
    public void addValue(float value) {
        if (count > 0) {
            setValue(0, value);
        }
    }

    /**
     * The index must be from 0 to count-1, or the array access throws.
     */
    public void setValue(int index, float value) {
        this.values[index] = value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
