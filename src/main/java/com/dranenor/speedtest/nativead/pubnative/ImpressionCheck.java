package com.dranenor.speedtest.nativead.pubnative;

/**
 * A delayed check. The owner acts only if this instance is still its current check.
 */
public class ImpressionCheck implements Runnable {

   final ImpressionAdContent owner;

   protected ImpressionCheck(ImpressionAdContent owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      owner.onImpressionCheck(this);
   }
}
