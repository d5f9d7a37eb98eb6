/*
 * Command whose execute clears the view's surface holder and stops its frame listening.
 */
package com.dranenor.speedtest.softfacade.gauge;

public class ResetCommand extends GaugeCommand {

    protected ResetCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.onSurfaceDestroyed();
    }
}
