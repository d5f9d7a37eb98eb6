/*
 * Runs on the render thread from its task queue, dropping the first matching listener and raising
 * listenersChanged; an absent listener only raises the flag.
 */
package com.dranenor.speedtest.renderer;

class RemoveListenerTask implements Runnable {

    final RenderThread renderThread;
    private final FrameListener listener;

    public RemoveListenerTask(RenderThread renderThread, FrameListener listener) {
        this.renderThread = renderThread;
        this.listener = listener;
    }

    @Override
    public void run() {
        renderThread.listeners.remove(listener);
        renderThread.listenersChanged = true;
    }
}
