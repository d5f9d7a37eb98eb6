/*
 * Queued by quit, it adds Done to the state queue and ends the current batch so the render loop
 * exits.
 */
package com.dranenor.speedtest.renderer;

class QuitTask implements Runnable {

    final RenderThread renderThread;

    QuitTask(RenderThread renderThread) {
        this.renderThread = renderThread;
    }


    @Override
    public void run() {
        renderThread.stateQueue.add(RenderState.Done);
        renderThread.stopRequested = true;
    }
}
