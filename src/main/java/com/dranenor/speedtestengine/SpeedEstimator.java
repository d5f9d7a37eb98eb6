/*
 * Estimates the transfer speed while a transfer is still running. The owner calls estimate again
 * and again with the completed fraction and the running byte count. estimate may record a sample,
 * and the speed between that sample and the previous one, in fixed arrays. It then blends a
 * whole-run or recent-window estimate with the peak speed over any window covering at least half
 * the progress. The peak gets more weight as the fraction nears 1. The sample arrays and index
 * counters persist across calls, so one instance serves one transfer.
 */
package com.dranenor.speedtestengine;

import android.os.SystemClock;
import android.util.Log;

import com.dranenor.delegates.Logger;

import java.util.Arrays;

class SpeedEstimator {

  final TransferMeasurement owner;
  private int lastSampleIndex;
  private int lastSpeedIndex;
  private boolean loggingEnabled;
  private Logger logger;
  private double trimFraction;
  private int trimStart;
  private int[] speeds;
  private SpeedSample[] samples;

  public SpeedEstimator(TransferMeasurement owner) {
    this.owner = owner;
    // A value of -1 means nothing is recorded yet. The first estimate then compares against a
    // sentinel sample whose fraction is negative infinity.
    this.lastSampleIndex = -1;
    this.lastSpeedIndex = -1;

    loggingEnabled = false;
    logger = null;

    // Logging settings come from the engine singleton once, at construction. Later changes to the
    // engine do not reach this instance.
    loggingEnabled = SpeedTestEngine.getInstance().isDebug();
    logger = SpeedTestEngine.getInstance().getLogger();

    this.trimFraction = 0.0;
    this.trimStart = 2;

    // Once fraction is capped at 1, ceil(fraction*20) is at most 20, so lastSampleIndex tops out
    // at 20. That gives 21 samples and at most 20 speeds, which fit in 22 slots.
    this.speeds = new int[22];
    this.samples = new SpeedSample[22];
  }


  /**
   * Swaps elements in place between two inclusive bounds. Called after an ascending sort, it
   * leaves that range in descending order.
   */
  public void reverse(int[] a, int left, int right) {
    while (left < right) {
      int t = a[left];
      a[left++] = a[right];
      a[right--] = t;
    }
  }

  protected int estimate(float fraction, int acceptableBytes) {
    // sanity
    fraction = Math.min(1.0f, fraction);
    long now = SystemClock.uptimeMillis();

    // optionally add speed sample
    SpeedSample lastSample = (lastSampleIndex == -1) ? new SpeedSample(owner) : samples[lastSampleIndex];
    // A sample is taken only when the fraction reaches the next twentieth step and has moved more
    // than 0.04 past the last sample. For example, after a sample at 0.0, a call at 0.03 is
    // skipped and a call at 0.05 records sample 1.
    if (Math.ceil(fraction * 20) >= lastSampleIndex+1
        && fraction > lastSample.getFraction() + 0.04f) {
      SpeedSample sample = new SpeedSample(owner, fraction, now, acceptableBytes);

      // add speed transition
      if (fraction > 0f && lastSampleIndex >= 0) {
        long dt = now-lastSample.getTimeMillis();
        // Bytes per second since the previous sample. For example, 50000 bytes in 250 ms gives
        // 200000. A zero interval gives 0 instead of dividing.
        int speed = dt == 0 ? 0 : Math.round(1000 * (acceptableBytes-lastSample.getByteCount()) / dt);
        ++lastSpeedIndex;
        speeds[lastSpeedIndex] = speed;

        if(lastSpeedIndex > 0) {
          // Sorted and then reversed through lastSpeedIndex, so the speeds stand in descending
          // order. trimmedAverage reads speeds by position after this.
          Arrays.sort(speeds, 0, lastSpeedIndex + 1);
          this.reverse(speeds, 0, lastSpeedIndex);
        }
      }
      ++lastSampleIndex;
      samples[lastSampleIndex] = sample;

    }

    int superSpeed = peakSpeed();
    int superSpeed2 = trimmedAverage();
    int estimateSpeed = estimateInstant(fraction, acceptableBytes);

    // apply super speed
    int speed;
    if (superSpeed > 0 && superSpeed > estimateSpeed) {

      // The peak is weighted by progress. For example, at fraction 0.6 with a peak of 1000 and an
      // estimate of 800, the result is 600 + 320 = 920.
      speed = (int) ((double) fraction * superSpeed + ((1.0 - (double) fraction) * estimateSpeed));
    } else
      speed = estimateSpeed;

    if (loggingEnabled) {
      if (logger.isLoggable("SpeedTestAlgorithm", Log.INFO))
        logger.info("SpeedTestAlgorithm", lastSampleIndex + " " + fraction + " " + now + " " + acceptableBytes + " speed: " + speed + " first: " + estimateSpeed + " super: " + superSpeed + " super2:" + superSpeed2);
    }

    return speed;
  }

  private int estimateInstant(float fraction, int acceptableBytes) {
    int speed;
    if (fraction == 0) {
      speed = 0; // over initial period
    } else {

      // calculate speed estimate over whole period
      SpeedSample firstSample = samples[0];
      long now = SystemClock.uptimeMillis();
      // The +1 ms in the divisor keeps the result finite when no time has passed since the first
      // sample.
      double whole = 1000.0 * (double) acceptableBytes / ((double) now - (double) firstSample.getTimeMillis() + 1.0);

      if (lastSampleIndex >= 4) {

        // calculate instant speed
        SpeedSample oldSample = samples[2];
        // Measures from sample 2 onward, so the first samples do not weigh on the recent rate.
        double instant = 1000.0 * ((double) acceptableBytes - (double) oldSample.getByteCount()) / ((double) now - (double) oldSample.getTimeMillis() + 1.0);


        // blend whole-period and instant speed below the halfway point
        if (fraction > 0.5) {
          speed = (int) (instant);
        } else {
          double blend = (0.5 - (double) fraction) * whole
              + fraction * instant;
          // The cast comes before the doubling. At fraction 0.25 this yields the average of the
          // whole and instant rates. Near 0.5 it approaches the instant rate, which matches the
          // branch above.
          speed = (int) (blend) * 2;
        }
      } else speed = (int) whole;
    }
    return speed;
  }

  private int peakSpeed() {
    if (lastSampleIndex >= 4) {
      int maxSpeed = 0;

      int limit = lastSampleIndex + 1;
      int i, j;
      for (i = 0; i < limit; ++i) {
        for (j = i + 1; j < limit; ++j) {
          SpeedSample si = samples[i];
          SpeedSample sj = samples[j];
          float df = sj.getFraction() - si.getFraction();
          // A window counts only if it spans at least half the progress. For example, samples at
          // 0.1 and 0.65 qualify, while 0.1 and 0.5 do not.
          if (df < 0.5)
            continue; // don't consider brief delta windows
          long dt = sj.getTimeMillis() - si.getTimeMillis();
          int speed = (int) Math.round((sj.getByteCount() - si.getByteCount()) * 1000.0 / (double) dt);

          if (speed > maxSpeed)
            maxSpeed = speed;
        }
      }
      return maxSpeed;
    } else {
      return 0;
    }
  }

  private int trimmedAverage() {
    if (this.lastSpeedIndex < 4) {
      return 0;
    } else {
      int count = this.lastSpeedIndex + 1;
      double sum = 0.0;
      // Averages the speeds from position trimStart of the descending list, which skips the two
      // fastest. The count is ceil(trimFraction * (count - trimStart)). With trimFraction at 0.0
      // the count is 0, so 0/0 gives NaN, and Math.round(NaN) returns 0.
      int numSamples = (int) Math.ceil(this.trimFraction * (double) (count -trimStart));
      numSamples = Math.min(numSamples, count - trimStart);

      for (int i = trimStart; i < (trimStart + numSamples); i++) {
        sum += Math.floor(this.speeds[i]);
      }
      int avg = (int) Math.round(sum / (double) numSamples);

      return avg;
    }
  }

}
