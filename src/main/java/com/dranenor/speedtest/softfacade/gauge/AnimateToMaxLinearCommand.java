/*
 * Command whose execute makes the gauge view animate its opacity toward 1 with the linear variant.
 */
package com.dranenor.speedtest.softfacade.gauge;

public class AnimateToMaxLinearCommand extends GaugeCommand {

    public AnimateToMaxLinearCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.animateToMaxLinear();
    }
}
