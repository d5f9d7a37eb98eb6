/*
 * Broadcasts test progress events to the registered TestListeners. Each notify method takes a list
 * from beginIteration, calls one callback on each entry in index order, and returns the list
 * through endIteration in a finally block. endIteration therefore runs even when a listener
 * throws, but the exception still propagates and listeners after the one that threw miss that
 * event.
 */
package com.dranenor.speedtestengine;

import com.dranenor.error.TestError;
import com.dranenor.framework.ListenerRegistry;
import com.dranenor.speedtest.suite.Reading;

import java.util.ArrayList;
import java.util.List;

public class TestListenerList extends ListenerRegistry<TestListener> {

    /**
     * Used to notify all listeners that the engine is prepared.
     */
    public void notifyPrepared() {
        // Every notify method pairs beginIteration with endIteration the same way; a new notify
        // method must keep that pairing.
        ArrayList<TestListener> listeners = beginIteration();
        try {
            // The size is re-read on each pass of the indexed loop over the list that
            // beginIteration returned.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPrepared();
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyTestsFinished() {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTestsFinished();
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyTestsStarted() {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTestsStarted();
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyError(TestError error) {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onError(error);
            }
        } finally {
            endIteration(listeners);
        }
    }

    /**
     * SpeedTestEventHandler calls this for each reading, after marking engineState.
     */
    public void notifyUpdate(TestType type, Reading reading) {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTestUpdate(type, reading);
            }
        } finally {
            endIteration(listeners);
        }
    }

    /**
     * SpeedTestEventHandler calls this after storing the reading in testResult, so listeners
     * already see the updated result.
     */
    public void notifyComplete(TestType type, Reading reading) {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTestComplete(type, reading);
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyTestFailed(TestType type, TestError error) {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTestFailed(type, error);
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyProgress(int value) {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onProgress(value);
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyStepChanged(int step) {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStepChanged(step);
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyReset() {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onReset();
            }
        } finally {
            endIteration(listeners);
        }
    }

    public void notifyPreparing() {
        ArrayList<TestListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPreparing();
            }
        } finally {
            endIteration(listeners);
        }
    }

    /**
     * Declaring the override here makes the protected method reachable from this package as well,
     * while the body just returns the registry's list.
     */
    @Override
    protected List<TestListener> getListeners() {
        return super.getListeners();
    }
}
