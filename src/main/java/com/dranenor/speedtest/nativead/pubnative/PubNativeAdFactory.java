/*
 * Builds PubNative ad requests that all share one context, executor, scheduler, analytics tracker
 * and image-size config. Each createAdLoader call creates a new PubNativeAdRequest with a fresh
 * tracker from createTracker, which a subclass can override.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.content.Context;

import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AdRequest;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.AnalyticsAdTracker;
import com.dranenor.speedtest.nativead.CompositeAdTracker;
import com.dranenor.speedtest.nativead.util.AdImageSize;

import java.util.concurrent.ExecutorService;

public class PubNativeAdFactory {

   private static final String LOG_TAG = "PubNative";

   private final Context context;
   private final ExecutorService executor;
   private final Scheduler events;
   private final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;

   private final AdImageSize adConfig;

   public PubNativeAdFactory(Context context, Scheduler events,
      ExecutorService executor, com.google.android.apps.analytics.GoogleAnalyticsTracker analytics, AdImageSize adConfig) {
      this.context = context;
      this.executor = executor;
      this.events = events;
      this.analytics = analytics;
      this.adConfig = adConfig;
   }

   public AdRequest createAdLoader() {
      return new PubNativeAdRequest(context, executor, events, createTracker(), adConfig);
   }

   /**
    * Combines the global analytics tracker with one tagged with LOG_TAG "PubNative" into a single
    * CompositeAdTracker.
    */
   protected AdTracker createTracker() {
      return new CompositeAdTracker(
         AnalyticsAdTracker.createGlobalTracker(analytics),
         new AnalyticsAdTracker(analytics, LOG_TAG)
      );
   }
}
