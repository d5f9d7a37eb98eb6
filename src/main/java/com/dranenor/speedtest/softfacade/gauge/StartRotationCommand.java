package com.dranenor.speedtest.softfacade.gauge;

/**
 * Command that starts level rotation from the last drawn level when executed.
 */
public class StartRotationCommand extends GaugeCommand {

    public StartRotationCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.startRotation();
    }
}
