/*
 * Runs on the render thread from its task queue, appending the listener and raising
 * listenersChanged so the next batch polls instead of blocking.
 */
package com.dranenor.speedtest.renderer;

class AddListenerTask implements Runnable {

    final RenderThread renderThread;
    private final FrameListener listener;

    public AddListenerTask(RenderThread renderThread, FrameListener listener) {
        this.renderThread = renderThread;
        this.listener = listener;
    }

    @Override
    public void run() {
        renderThread.listeners.add(listener);
        renderThread.listenersChanged = true;
    }
}
