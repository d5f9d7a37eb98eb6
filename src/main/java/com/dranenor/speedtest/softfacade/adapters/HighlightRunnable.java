/*
 * Posted 50 ms after a row is pressed. It applies the pressed background and colours unless the
 * touch ended or was cancelled first.
 */
package com.dranenor.speedtest.softfacade.adapters;

class HighlightRunnable implements Runnable {

    final ResultViewHolder holder;

    HighlightRunnable(ResultViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (!holder.touchCancelled) {
            holder.layout.setBackgroundColor(holder.adapter.pressedBackground);
            holder.highlight(true);
        }
    }

}
