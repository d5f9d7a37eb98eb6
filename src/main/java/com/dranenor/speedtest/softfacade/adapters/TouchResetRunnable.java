package com.dranenor.speedtest.softfacade.adapters;

/* Selects the row if the touch has not been released yet. */
class TouchResetRunnable implements Runnable
{
    final ServerRowHolder holder;
    
    TouchResetRunnable(ServerRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Runs 50 ms after ACTION_DOWN. If the press is released within that time, the row is
        // never highlighted.
        if(!holder.released) {
            holder.select();
        }
    }
}
