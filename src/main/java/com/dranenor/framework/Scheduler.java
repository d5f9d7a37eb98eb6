/*
 * Queues work to run soon, or after a delay in milliseconds.
 */
package com.dranenor.framework;

public interface Scheduler
{

    public void post(Runnable r);
    
    public boolean postDelayed(Runnable r, long delayMillis);

}
