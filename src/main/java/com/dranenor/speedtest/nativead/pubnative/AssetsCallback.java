/*
 * Listener that forwards each event from a BatchAssetDownloader to its PubNativeAdRequest's
 * onAssetsFetched, passing the downloader that fired it.
 */
package com.dranenor.speedtest.nativead.pubnative;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.nativead.util.BatchAssetDownloader;

class AssetsCallback implements Listener<BatchAssetDownloader> {

   final PubNativeAdRequest owner;

   AssetsCallback(PubNativeAdRequest owner) {
      this.owner = owner;
   }

   @Override
   public void onEvent(BatchAssetDownloader notifier) {
      owner.onAssetsFetched(notifier);
   }
}
