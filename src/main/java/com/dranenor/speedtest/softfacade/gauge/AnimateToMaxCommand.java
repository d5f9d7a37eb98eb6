/*
 * Command whose execute makes the gauge view animate its opacity toward 1.
 */
package com.dranenor.speedtest.softfacade.gauge;

public class AnimateToMaxCommand extends GaugeCommand {

    public AnimateToMaxCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.animateToMax();
    }
}
