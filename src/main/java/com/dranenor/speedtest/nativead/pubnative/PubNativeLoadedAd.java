/*
 * Wraps a PubNative ad. createView hands its content to a NativeAdPresenter once, and onShown
 * posts a delayed ImpressionCheck on the Scheduler. When that check reaches onImpressionCheck
 * while still current, the ad records the impression, tracks AdViewed labelled by install state
 * and starts a ViewRecorder. onHidden and any later show replace the current check, so only an
 * uninterrupted display counts, and impressionRecorded stops all further scheduling.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.content.Context;

import com.dranenor.android.PackageUtils;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.BaseNativeAd;
import com.dranenor.speedtest.nativead.NativeAdView;

import net.pubnative.library.model.response.NativeAd;

/**
 * Records one impression, once the ad has stayed shown for IMPRESSION_CHECK_DELAY_MS (1000 ms)
 * without being hidden.
 */
public class PubNativeLoadedAd extends BaseNativeAd {

   /**
    * With this 1000 ms delay, an ad shown at 0 ms and hidden at 800 ms records nothing.
    */
   private static final long IMPRESSION_CHECK_DELAY_MS = 1000L;

   private final Context context;
   private final Scheduler events;

   private final NativeAd ad;
   /**
    * Nulled by createView, after which getContent returns null.
    */
   private NativeAdContent content;

   /**
    * The one check that may still record an impression; onImpressionCheck compares against it by
    * identity.
    */
   private ImpressionCheck impressionCheck;
   /**
    * Set once and never cleared, so at most one impression is recorded per ad.
    */
   private boolean impressionRecorded = false;

   public PubNativeLoadedAd(Context context, Scheduler events,
      AdTracker tracker, NativeAdContent content) {
      super(tracker);
      this.context = context;
      this.events = events;
      this.content = content;
      // Kept apart from content, because createView nulls content while the install check and the
      // ViewRecorder still need the ad.
      ad = content.nativeAd;
   }

   @Override
   public NativeAdView createView() {
      // A view can be created only once. The content reference is cleared on use, so a second call
      // throws.
      if (content == null) {
         throw new IllegalStateException("Ad content missing");
      }
      NativeAdContent r = content;
      content = null;
      return createBinder(r);
   }

   protected NativeAdPresenter createBinder(NativeAdContent data) {
      return new NativeAdPresenter(data);
   }

   protected NativeAdContent getContent() {
      return content;
   }

   /*** Scheduling ***/
   @Override
   public void onShown() {
      super.onShown();
      scheduleImpressionCheck();
   }

   @Override
   public void onHidden() {
      // Clearing the pending check makes it do nothing when it fires, since onImpressionCheck
      // compares identity.
      impressionCheck = null;
      super.onHidden();
   }

   private void scheduleImpressionCheck() {
      // Once an impression has been recorded, showing the ad again schedules nothing.
      if (!impressionRecorded) {
         impressionCheck = newImpressionCheck();
         // A show while a check is pending replaces that check, so the older one is ignored and
         // the timing restarts.
         events.postDelayed(impressionCheck, IMPRESSION_CHECK_DELAY_MS);
      }
   }

   /**
    * Log the viewing and install state of this item.
    */
   @Override
   protected void notifyViewed() {
      final String label;

      // The label is "installed" when the ad's package is already on the device, and null
      // otherwise.
      if (isAppInstalled(context, ad.j)) {
         label = "installed";
      } else {
         label = null;
      }

      tracker.trackWithLabel(AdEvent.AdViewed, label);
   }

   protected void onImpressionCheck(ImpressionCheck check) {
      // A check that has been replaced by a newer show, or cleared on hide, is ignored.
      if (check == null || impressionCheck != check) {
         return;
      }
      // Set before tracking, so a show during notifyViewed or afterwards schedules nothing.
      impressionRecorded = true;
      notifyViewed();
      ViewRecorder viewRecorder = createViewRecorder(context, tracker, ad);
      viewRecorder.start();
   }

   protected ImpressionCheck newImpressionCheck() {
      return new ImpressionCheck(this);
   }

   protected ViewRecorder createViewRecorder(Context context, AdTracker tracker,
      NativeAd nativeAd) {
      return new ViewRecorder(context, tracker, nativeAd);
   }

   protected boolean isAppInstalled(Context context, String pkg) {
      return PackageUtils.isInstalled(context, pkg);
   }
}
