/*
 * Holds one progress point for SpeedEstimator: the completed fraction, the uptime clock reading
 * and the running byte count at that moment. The one-argument constructor builds a sentinel whose
 * fraction is negative infinity, so any real fraction exceeds it.
 */
package com.dranenor.speedtestengine;

class SpeedSample {

  final TransferMeasurement owner;
  private float fraction;	        // at sample point
  private long timeMillis;	    		// in uptime milliseconds
  private int byteCount;          // running number

  public SpeedSample(TransferMeasurement owner) {
    this.owner = owner;
    fraction = Float.NEGATIVE_INFINITY;
    timeMillis = 0;
    byteCount = 0;
  }

  public SpeedSample(TransferMeasurement owner,float fraction, long timeMillis, int byteCount) {
    this.owner = owner;
    this.fraction = fraction;
    this.timeMillis = timeMillis;
    this.byteCount = byteCount;
  }

  public float getFraction() {
    return fraction;
  }

  public long getTimeMillis() {
    return timeMillis;
  }

  public int getByteCount() {
    return byteCount;
  }

}
