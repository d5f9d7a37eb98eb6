/*
 * Runnable that, each time it runs, calls onImpressionCheck on the PubNativeLoadedAd given at
 * construction, passing itself.
 */
package com.dranenor.speedtest.nativead.pubnative;

public class ImpressionCheck implements Runnable {

   final PubNativeLoadedAd owner;

   protected ImpressionCheck(PubNativeLoadedAd owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      owner.onImpressionCheck(this);
   }
}
