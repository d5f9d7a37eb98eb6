/*
 * Lets the gauge ask its hosting activity for the RenderThread it draws on.
 */
package com.dranenor.speedtest.softfacade;

import com.dranenor.speedtest.renderer.RenderThread;

/**
 * Implemented by the activity that hosts the gauge: it hands out the thread the gauge draws on.
 */
public interface RenderThreadHost {
    RenderThread getRenderThread();
}
