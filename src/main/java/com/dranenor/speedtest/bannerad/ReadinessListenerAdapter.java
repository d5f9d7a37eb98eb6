/*
 * Turns the engine's test listener interface into a readiness signal: the one callback it acts on
 * marks its owner ready, and that same call unregisters this adapter from the engine.
 */
package com.dranenor.speedtest.bannerad;

import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtestengine.TestListener;
import com.dranenor.speedtestengine.TestType;
import com.dranenor.error.TestError;

/**
 * Only onPrepared has an effect. Every other engine callback does nothing.
 */
class ReadinessListenerAdapter implements TestListener {
	final BannerAdReadiness owner;

	ReadinessListenerAdapter(BannerAdReadiness readiness) {
		owner = readiness;
	}

	@Override
	public void onStepChanged(int step) {
	}

	@Override
	public void onPrepared() {
		// markReady removes this adapter from the engine, so later prepare callbacks no longer
		// reach it.
		owner.markReady();
	}

	@Override
	public void onTestsStarted() {
	}

	@Override
	public void onTestUpdate(TestType type, Reading r) {
	}

	@Override
	public void onTestComplete(TestType type, Reading r) {
	}

	@Override
	public void onProgress(int percent) {
	}

	@Override
	public void onTestFailed(TestType type, TestError error) {
	}

	@Override
	public void onTestsFinished() {
	}

	@Override
	public void onError(TestError error) {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onPreparing() {
	}
}
