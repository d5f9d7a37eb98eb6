/*
 * Posted by GaugeSurfaceView.resetGaugePosition. Its execute delegates entirely to the view's
 * resetLevel on the render thread.
 */
package com.dranenor.speedtest.softfacade.gauge;

/**
 * Command that animates the level from the last drawn level back to 0 when executed.
 */
public class ResetLevelCommand extends GaugeCommand {

    public ResetLevelCommand(GaugeView view) {
        super(view);
    }

    @Override
    protected void execute() {
        view.resetLevel();
    }
}
