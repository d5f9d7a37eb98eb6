/*
 * Command whose execute makes the gauge view animate its opacity toward 0.
 */
package com.dranenor.speedtest.softfacade.gauge;

public class AnimateToMinCommand extends GaugeCommand {

    public AnimateToMinCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.animateToMin();
    }
}
