/*
 * Listener that forwards each PubNativeMetadataTask event to its PubNativeAdRequest's
 * onMetadataComplete, passing the task so its state and ad can be read.
 */
package com.dranenor.speedtest.nativead.pubnative;

import com.dranenor.framework.Listener;

class MetadataCallback implements Listener<PubNativeMetadataTask> {

   final PubNativeAdRequest owner;

   MetadataCallback(PubNativeAdRequest owner) {
      this.owner = owner;
   }

   @Override
   public void onEvent(PubNativeMetadataTask notifier) {
      owner.onMetadataComplete(notifier);
   }
}
