/*
 * Decides whether a test handler's result is accepted, either overall or for one TestType.
 */
package com.dranenor.delegates;

import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.TestType;

public interface ResultFilter {
	public boolean accepts(SpeedTestHandler result);
	public boolean acceptsForType(SpeedTestHandler result, TestType type);
}
