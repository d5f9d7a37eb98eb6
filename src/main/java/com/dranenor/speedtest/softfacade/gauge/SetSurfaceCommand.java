/*
 * Holds a surface holder and, on execute, gives it to the view. A non-null holder then registers
 * the view for frames unless it is already registered.
 */
package com.dranenor.speedtest.softfacade.gauge;

import android.view.SurfaceHolder;

public class SetSurfaceCommand extends GaugeCommand {

    private final SurfaceHolder surface;

    protected SetSurfaceCommand(GaugeView view, SurfaceHolder surface) {
        super(view);
        this.surface = surface;
    }

    @Override
    protected void execute() {
        view.setSurface(surface);
    }
}
