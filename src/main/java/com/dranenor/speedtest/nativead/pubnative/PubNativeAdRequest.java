/*
 * Loads one PubNative ad in two stages for AbstractAdRequest. onStart starts a
 * PubNativeMetadataTask. Its callback, onMetadataComplete, either fails the request or keeps the
 * ad and starts a BatchAssetDownloader for the ad's fields e and f. onAssetsFetched then fails
 * unless both byte arrays arrived; otherwise it completes with a PubNativeLoadedAd built from the
 * ad and the bytes. The first callback of each stage clears that stage's task field, so any later
 * callback for that stage is ignored.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.content.Context;
import android.util.Log;

import com.dranenor.framework.Listener;
import com.dranenor.framework.RunState;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AbstractAdRequest;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.util.AdImageSize;
import com.dranenor.speedtest.nativead.util.BatchAssetDownloader;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.pubnative.library.model.response.NativeAd;

public class PubNativeAdRequest extends AbstractAdRequest {

   private static final String LOG_TAG = "GetAdRequestPubNative";

   private final ExecutorService executor;
   private final Scheduler events;
   private final Context context;
   private final AdImageSize adConfig;

   private PubNativeMetadataTask metadataTask;

   protected Listener<PubNativeMetadataTask> metadataCallback = new MetadataCallback(this);

   private NativeAd nativeAd;

   private BatchAssetDownloader assetsTask;

   protected Listener<BatchAssetDownloader> assetsCallback = new AssetsCallback(this);

   private byte[] iconBytes;
   private byte[] imageBytes;

   public PubNativeAdRequest(Context context, ExecutorService executor,
      Scheduler events, AdTracker tracker, AdImageSize adConfig) {
      super(tracker);
      this.context = context;
      this.executor = executor;
      this.events = events;
      this.adConfig = adConfig;
   }

   @Override
   protected void onStart() {
      Log.d(LOG_TAG, "Requesting metadata");
      metadataTask = createMetadataTask(context, executor, getTracker(), adConfig);
      metadataTask.setListener(metadataCallback);
      metadataTask.start();
   }

   /**
    * Overridable factory for the metadata task; onStart sets its listener and starts it.
    */
   protected PubNativeMetadataTask createMetadataTask(Context context,
      ExecutorService executor, AdTracker tracker, AdImageSize config) {
      return new PubNativeMetadataTask(context, executor, tracker, config);
   }

   void onMetadataComplete(PubNativeMetadataTask task) {
      // A null field means this stage was already handled or never started, so the event is
      // dropped.
      if (metadataTask == null) {
         return;
      }
      metadataTask = null;
      Log.d(LOG_TAG, "Metadata complete: " + task.getState());
      // Any state other than Done_Ok counts as failure and is tracked as AdMetadataFail before
      // fail().
      if (RunState.Done_Ok != task.getState()) {
         getTracker().track(AdEvent.AdMetadataFail);
         fail();
      } else {
         nativeAd = task.getAd();
         fetchAssets();
      }

   }

   private void fetchAssets() {
      Log.i(LOG_TAG, "Fetching assets");
      assetsTask = createAssetsTask(executor, events, getTracker());
      // The two fields are registered with IconFail and ImageFail respectively as their events.
      assetsTask.addRequest(nativeAd.e, AdEvent.IconFail);
      assetsTask.addRequest(nativeAd.f, AdEvent.ImageFail);
      assetsTask.setListener(assetsCallback);
      assetsTask.start();
   }

   protected BatchAssetDownloader createAssetsTask(ExecutorService executor,
      Scheduler events, AdTracker tracker) {
      return new BatchAssetDownloader(executor, events, tracker);
   }

   void onAssetsFetched(BatchAssetDownloader task) {
      if (assetsTask == null) {
         return;
      }
      assetsTask = null;
      storeAssets(task.takeResults());
      Log.d(LOG_TAG, "Assets fetched. icon=" + iconBytes + " image=" + imageBytes);
      // Both stay null when takeResults gave null or when either asset was missing, because
      // storeAssets sets them only together.
      if (iconBytes == null || imageBytes == null) {
         fail();
      } else {
         complete(buildContent());
      }
   }

   private com.dranenor.speedtest.nativead.NativeAd buildContent() {
      // Ownership of the bytes and the ad moves into the content; the request's fields are cleared
      // so only the loaded ad holds them.
      NativeAdContent content = new NativeAdContent();
      content.iconBytes = iconBytes;
      iconBytes = null; // Won't need again

      content.imageBytes= imageBytes;
      imageBytes = null; // Won't need again

      content.nativeAd = nativeAd;
      nativeAd = null; // Won't need again

      return new PubNativeLoadedAd(context, events, getTracker(), content);
   }

   private void storeAssets(Map<String, byte[]> assets) {
      if (assets == null) {
         Log.i(LOG_TAG, "Failed to get assets");
         return;
      }
      // The lookup keys are the same ad fields e and f that fetchAssets passed to addRequest.
      byte[] icon = assets.get(nativeAd.e);
      byte[] image = assets.get(nativeAd.f);
      if (icon != null && image != null) {
         iconBytes = icon;
         imageBytes = image;
         Log.d(LOG_TAG, "Got assets");
      } else {
         Log.i(LOG_TAG, "Failed to get assets");
      }
   }

   protected byte[] getIconBytes() {
      return iconBytes;
   }

   protected byte[] getImageBytes() {
      return imageBytes;
   }

   protected NativeAd getNativeAd() {
      return nativeAd;
   }
}
