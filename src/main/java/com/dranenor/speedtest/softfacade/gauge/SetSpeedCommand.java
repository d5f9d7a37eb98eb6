/*
 * Carries one needle value and, on execute, passes it to the view's setSpeedValue as the new
 * target.
 */
package com.dranenor.speedtest.softfacade.gauge;

public class SetSpeedCommand extends GaugeCommand {

    private final float speed;

    public SetSpeedCommand(GaugeView view, float speed) {
        super(view);
        this.speed = speed;
    }

    @Override
    protected void execute() {
        view.setSpeedValue(speed);
    }
}
