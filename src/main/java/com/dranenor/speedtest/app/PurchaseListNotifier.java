package com.dranenor.speedtest.app;

import com.dranenor.speedtest.purchase.PurchaseListener;

import java.util.ArrayList;

public class PurchaseListNotifier extends
        com.dranenor.framework.ListenerRegistry<PurchaseListener> {

    /**
     * Calls onUpdate on each listener of the current snapshot and releases
     * the snapshot afterwards.
     */
    public void ensureWritable() {
        ArrayList<PurchaseListener> listeners = beginIteration();
        try {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onUpdate();
            }
        } finally {
            // In a finally block so the snapshot is released even if a listener throws. In that
            // case the remaining listeners are skipped.
            endIteration(listeners);
        }
    }
}
