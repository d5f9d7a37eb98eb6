/*
 * Queued with each state change so the render loop ends its batch and rereads the state.
 */
package com.dranenor.speedtest.renderer;

class StopFlagTask implements Runnable {
    final RenderThread renderThread;

    StopFlagTask(RenderThread renderThread) {
        this.renderThread = renderThread;
    }

    @Override
    public void run() {
        renderThread.stopRequested = true;
    }
}
