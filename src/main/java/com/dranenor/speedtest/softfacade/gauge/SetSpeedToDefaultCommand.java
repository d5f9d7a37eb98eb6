/*
 * On execute, sets the gauge needle's target back to the zero-speed angle, in mode 2.
 */
package com.dranenor.speedtest.softfacade.gauge;

public class SetSpeedToDefaultCommand extends GaugeCommand {

    public SetSpeedToDefaultCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.setSpeedToDefault();
    }
}
