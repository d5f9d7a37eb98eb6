package com.dranenor.speedtest.nativead.util;

/**
 * Object that handles the simple details of communicating back to the 
 * batch downloader.
 */
class CompletionNotifier implements Runnable {
    final BatchAssetDownloader batch;
    private final AssetDownloader task;

    CompletionNotifier(BatchAssetDownloader batch, AssetDownloader task) {
        this.batch = batch;
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on callbackQueue, the only thread that should call onTaskFinished.
        batch.onTaskFinished(task);
    }
}
