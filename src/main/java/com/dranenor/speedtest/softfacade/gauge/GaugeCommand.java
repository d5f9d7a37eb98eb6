/*
 * A Runnable template: run calls the subclass's execute and then view.attach, so every command
 * restarts drawing after its change.
 */
package com.dranenor.speedtest.softfacade.gauge;

/**
 * A change to the gauge, posted to the render thread. After the change the view is attached
 * again, so the loop that stopped when the gauge went idle draws the new state.
 */
public abstract class GaugeCommand implements Runnable {

	protected final GaugeView view;

	protected GaugeCommand(GaugeView view) {
		this.view = view;
	}

	protected abstract void execute();

	@Override
	public void run() {
		execute();
		view.attach();
	}
}
