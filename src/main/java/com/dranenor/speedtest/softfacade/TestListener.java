package com.dranenor.speedtest.softfacade;

import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.TestType;

/**
 * Receives readings per test type as they are added and updated, twelve phase steps, and start,
 * reset and finish events.
 */
public interface TestListener {
	void onReadingAdded(TestType type, Reading r);
	void onReadingUpdated(TestType type, Reading r);

	void onPhaseOne();
	void onPhaseTwo();
	void onPhaseThree();
	void onPhaseFour();
	void onPhaseFive();
	void onPhaseSix();
	void onPhaseSeven();
	void onPhaseEight();
    void onPhaseNine();
	void onPhaseTen();
	void onPhaseEleven();
	void onPhaseTwelve();

	void onTestStarted();
	void onTestReset();
	void onTestFinished();
}
