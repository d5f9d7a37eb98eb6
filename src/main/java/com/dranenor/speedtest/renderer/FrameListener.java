/*
 * Callback the render thread invokes after each task batch that no stop request cut short.
 */
package com.dranenor.speedtest.renderer;

public interface FrameListener {
    void onFrame();
}
