/*
 * Scheduler backed by an Android Handler, where both methods queue the runnable on that handler's
 * message queue.
 */
package com.dranenor.framework;

import android.os.Handler;

public class HandlerScheduler implements Scheduler
{
    
    private final Handler handler;
    
    /**
     * Binds to the Looper of the thread that constructs it, so that thread must have a Looper.
     */
    public HandlerScheduler() {
        handler = new Handler();
    }
    
    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable r)
    {
        handler.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis)
    {
        return handler.postDelayed(r, delayMillis);
    }

}
