package com.dranenor.speedtest.nativead.util;

import com.dranenor.framework.Listener;

/**
 * Object that handles the simple details of communicating completion back
 * to the BatchAssetDownloader on its callback queue.
 */
class TaskCompletionListener implements Listener<AssetDownloader> {
    final BatchAssetDownloader batch;

    TaskCompletionListener(BatchAssetDownloader batch) {
        this.batch = batch;
    }
    
    @Override
    public void onEvent(AssetDownloader task) {
        // Runs on the executor thread. Posting moves the batch bookkeeping onto callbackQueue.
        batch.callbackQueue.post(new CompletionNotifier(batch, task));
    }
}
