package com.dranenor.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy-on-write listener list. Listeners may add or remove listeners during a dispatch without
 * disturbing the loop in progress.
 */
public abstract class ListenerRegistry<T>
{
	/**
	 * snapshot is the list being iterated. listeners is the writable list; it is null during
	 * iteration until a change forces a copy.
	 */
	private ArrayList<T> snapshot;
	private int iterationDepth = 0; // Number of nested iterations over the snapshot
	private ArrayList<T> listeners = new ArrayList<>();

	protected ListenerRegistry()
	{
	}
    
    public void addListener(T listener)
    {
        // Null is rejected, and a listener already present by equals is not added twice.
        if (listener == null) {
            throw new NullPointerException("Null listener given");
        }

		// Must run before contains and add, so a change made during iteration lands on a copy.
		ensureWritable();

        if (!listeners.contains(listener)) {
			listeners.add(listener);
        }
    }

    /**
     * Removing an absent listener returns false, but still forces a copy while iterating.
     */
    public boolean removeListener(T listener)
    {
		ensureWritable();
		return listeners.remove(listener);
    }

	// Changes made while iterating go to a copy, not to the snapshot being iterated.

	protected ArrayList<T> beginIteration()
	{
		if (listeners != null) {
			// Found the writable listeners, mark it as the snapshot
			// and move on
			snapshot = listeners;
			listeners = null;
			iterationDepth = 1;
		}
		else {
			// This is a nested dispatch with no change pending, so it shares the snapshot and
			// counts the extra level.
			iterationDepth++;
		}

		return snapshot;
	}

	protected void endIteration(ArrayList<T> toEnd)
	{
		// The list you have now might not be the one you started with
		if (toEnd == snapshot) {
			// Only the current snapshot is counted. Ending an older list that a later
			// beginIteration replaced does nothing.
			iterationDepth--;
			if (iterationDepth == 0 && listeners == null) {
				// Nothing changed while iterating; the snapshot
				// becomes the live list again.
				listeners = snapshot;
				snapshot = null;
			}
		}
	}

	/**
	 * Returns null while an unchanged iteration is in progress. Dispatch through beginIteration
	 * instead.
	 */
	protected List<T> getListeners()
	{
		return listeners;
	}

	/**
	 * Lazily restores a writable list; during iteration it starts as a copy of the snapshot.
	 */
	private void ensureWritable()
	{
		if (listeners == null) {
			// Currently iterating, need a new, mutable backing
			if (snapshot != null) {
				listeners = new ArrayList<T>(snapshot);
			}
			else {
				listeners = new ArrayList<T>();
			}
		}
	}
}
