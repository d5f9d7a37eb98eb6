/*
 * Runs one looping thread that executes posted tasks and calls frame listeners, steered by states
 * that other threads push onto a queue. The public methods only enqueue work. The queued task
 * objects change the listener list and the two flags on the render thread itself. While Paused the
 * thread blocks until the next state arrives; while Active it alternates batches of up to ten
 * tasks with one listener pass. Done ends the loop, and after quit or Done, post calls throw.
 */
package com.dranenor.speedtest.renderer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderThread extends Thread {
    private static final String TAG = RenderThread.class.getSimpleName();
    /**
     * Holds pending state changes; the Active branch drains it down to the newest, while the
     * Paused branch takes the oldest one.
     */
    final LinkedBlockingQueue<RenderState> stateQueue = new LinkedBlockingQueue<RenderState>();
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Changed by AddListenerTask and RemoveListenerTask as they run on this thread; getListeners
     * returns this same list.
     */
    final ArrayList<FrameListener> listeners = new ArrayList<FrameListener>();

    /**
     * Caps the tasks run per pass so a long queue cannot hold off frame callbacks; 25 queued tasks
     * take three passes of 10, 10 and 5.
     */
    private final static int BATCH_SIZE = 10;
    /**
     * Set by quit, by setState(Done) or when the loop exits; compareAndSet lets only the first
     * quit or Done request enqueue anything.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);
    boolean stopRequested = true;
    /**
     * Starts true so the first Active pass polls instead of blocking.
     */
    boolean listenersChanged = true;

    /**
     * Volatile because getRenderState reads it from other threads, while only the render thread
     * writes it.
     */
    private volatile RenderState state = RenderState.Paused;

    public RenderThread() {
        super("DrawThread");
    }

    public void setState(RenderState state) {
        if (state == null) {
            throw new NullPointerException("state == null");
        }
        if (state == RenderState.Done) {
            if (done.compareAndSet(false, true)) {
                stateQueue.add(state);
                taskQueue.add(new StopFlagTask(this));
            }
        } else {
            if(done.get()) {
                throw new IllegalStateException("Already moved to Done");
            }
            stateQueue.add(state);
            taskQueue.add(new StopFlagTask(this));
        }
    }

    public void post(Runnable task) {
        if (done.get()) {
            throw new IllegalStateException("Thread is done");
        }
        taskQueue.add(task);
    }

    public void quit() {
        if (done.compareAndSet(false, true)) {
            // Wakes a thread blocked in Paused so it reaches the queued QuitTask, which then
            // queues Done.
            stateQueue.add(RenderState.Active);
            taskQueue.add(createQuitTask());
        }
    }

    public void addListener(FrameListener listener) {
        taskQueue.add(new AddListenerTask(this, listener));
    }

    public void removeListener(FrameListener listener) {
        taskQueue.add(new RemoveListenerTask(this, listener));
    }

    @Override
    public void run() {
        try {
            renderLoop();
        } catch (InterruptedException ie) {
            Log.e(TAG, "Exiting on interrupted!", ie);
            Thread.interrupted();
        } catch (Exception e) {
            Log.e(TAG, "Exiting on un-expected exception", e);
        } finally {
            // Marks the thread finished even after an exception, so post and any setState other
            // than Done throw from then on.
            done.set(true);
            state = RenderState.Done;
        }
    }

    private void renderLoop() throws InterruptedException {

        boolean hasListeners = true;

        while (true) {
            // Cleared on every pass; a StopFlagTask or QuitTask run below sets it again to cut the
            // batch short.
            stopRequested = false;

            if (state == RenderState.Paused) {
                state = stateQueue.take();
            } else if (state == RenderState.Active) {
                // Just skip to the next state to execute here.
                // We just want the final state to execute. Main events
                // will be interleaved via the main task queue but we
                // don't care if we miss the intermediate state transitions.
                // This will be prevented from starvation by polling next
                // state when work is executed below.
                RenderState nextState = stateQueue.poll();
                while (nextState != null) {
                    state = nextState;
                    nextState = stateQueue.poll();
                }
            } else {
                break;
            }

            if (state == RenderState.Active) {

                int i;
                for (i = 0; i < BATCH_SIZE; ++i) {
                    Runnable task;
                    // Polls while a stop is pending, listeners changed or any listener exists, so
                    // frames keep coming; it blocks on take only when none of these hold.
                    if (stopRequested || listenersChanged || hasListeners) {
                        // Just poll to check that no tasks are outstanding.
                        task = taskQueue.poll();
                    } else {
                        task = taskQueue.take();
                    }

                    if (task == null) {
                        // No more tasks, jump to frame tasks
                        break;
                    }

                    task.run();

                    if (stopRequested) {
                        break;
                    }
                }

                // A stop request skips the frame pass so the loop can reread the state first.
                if (!stopRequested) {
                    // Reset even if we break early. They'll be executed next
                    // time we come around.
                    listenersChanged = false;
                    int listenerCount = listeners.size();
                    hasListeners = listenerCount > 0;
                    for (i = 0; i < listenerCount; ++i) {
                        listeners.get(i).onFrame();
                    }
                }
            }
        }
    }

    RenderState getRenderState() {
        return state;
    }

    List<FrameListener> getListeners() {
        return listeners;
    }

    protected Runnable createQuitTask() {
        return new QuitTask(this);
    }
}
