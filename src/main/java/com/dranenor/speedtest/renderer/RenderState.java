package com.dranenor.speedtest.renderer;

public enum RenderState {
    /**
     * Thread will not consume application resources
     */
    Paused,

    /**
     * Resources will be consumed while the render thread waits for events.
     */
    Active,

    /**
     * Final state. The loop exits on it, and setState and post refuse further work.
     */
    Done
}
