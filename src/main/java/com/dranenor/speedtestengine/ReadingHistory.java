/*
 * Stores readings for Latency, Download and Upload, and getReadingList maps every other type to
 * null. addReading only appends, while setReading replaces the current reading and also appends.
 * getLastReading reads the end of the list, but getReading returns the separately held current
 * value, so the two can differ after an addReading.
 */
package com.dranenor.speedtestengine;

import com.dranenor.speedtest.suite.Reading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps, per test type, a history of readings plus the current reading set through setReading.
 * Types without a list are only partly handled.
 */
public class ReadingHistory {
	/**
	 * The capacities are starting sizes only; the lists grow as needed.
	 */
	private final List<Reading> latencyReadings = new ArrayList<Reading>(5);
	private final List<Reading> downloadReadings = new ArrayList<Reading>(100);
	private final List<Reading> uploadReadings = new ArrayList<Reading>(100);
	private Reading latencyReading;
	private Reading downloadReading;
	private Reading uploadReading;

	public void addReading(TestType type, Reading reading) {
		List<Reading> list = getReadingList(type);
		// Null readings are dropped here, but setReading stores and appends them.
		if (reading != null) {
			list.add(reading);
		}
	}

	/**
	 * Sets the current reading for the type and also appends it to that type's history.
	 */
	public void setReading(TestType type, Reading reading) {
		List<Reading> list = getReadingList(type);
		if (list != null) {
			switch (type) {
				case Latency:
					latencyReading = reading;
					break;
				case Download:
					downloadReading = reading;
					break;
				case Upload:
					uploadReading = reading;
					break;

				default:
					return;
			}
			list.add(reading);
		}
	}

	public List<Reading> getReadings(TestType type) {
		List<Reading> list = getReadingList(type);
		// Types with no list get the shared immutable empty list, so callers must not add to it.
		return list == null ? Collections.EMPTY_LIST : list;
	}

	/**
	 * Returns the value from the latest setReading, which may be null; addReading never changes
	 * it.
	 */
	public Reading getReading(TestType type) {
		switch (type) {
			case Latency:
				return latencyReading;
			case Download:
				return downloadReading;
			case Upload:
				return uploadReading;
		}
		return null;
	}

	/**
	 * Example: setReading(Download, a) then addReading(Download, b) gives getReading a and
	 * getLastReading b. An empty list returns null.
	 */
	public Reading getLastReading(TestType type) {
		List<Reading> list = getReadingList(type);
		// Whichever call appended last wins, whether it was addReading or setReading.
		return !list.isEmpty() ? list.get(list.size() - 1) : null;
	}

	private List<Reading> getReadingList(TestType type) {
		switch (type) {
			case Latency:
				return latencyReadings;
			case Download:
				return downloadReadings;
			case Upload:
				return uploadReadings;
		}
		return null;
	}
}
