package com.dranenor.speedtestengine;

import com.dranenor.error.TestError;

/**
 * Listens to events raised during a speed test.
 *
 */
public interface SpeedTestListener {

  /**
   * Notifies the listeners that a speed test has started.
   *
   */
  void onStarted();
  
  /**
   * Notifies the listeners that an error occurred during the speedtest.
   *
   * @param code The error code.
   * @param end The related measurement.
   */
  void onError(TestError code, Measurement end);
  
  /**
   * Notifies the listeners about a result that was created during the speedtest.
   *
   * @param result The result of the part/step of the speedtest.
   */
  void onResult(Measurement result);

  
  /**
   * Delivers several measurements in one call. Being varargs, it may receive an empty array.
   */
  void onResults(Measurement... results);

}
