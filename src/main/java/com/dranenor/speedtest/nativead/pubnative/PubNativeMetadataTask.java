/*
 * Fetches PubNative ad metadata through a BackgroundTask and picks one ad. start moves the state
 * from Idle to Active and executes the task. doInBackground builds the request, fetches the JSON
 * list of ads and picks the first one whose package is not installed. The outcome stays in the
 * volatile state and ad fields: Done_Ok with an ad, or Done_Error after one failure event has been
 * tracked. onResult passes the task to the listener, which reads those fields. The task can start
 * only once and rejects cancel.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.dranenor.android.PackageUtils;
import com.dranenor.framework.Listener;
import com.dranenor.framework.RunState;
import com.dranenor.framework.StatefulTask;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.util.AdImageSize;
import com.dranenor.speedtestengine.tasks.BackgroundTask;
import com.dranenor.speedtestengine.tasks.TaskListener;
import com.dranenor.utils.ExceptionUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.pubnative.library.model.response.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubNativeMetadataTask extends BackgroundTask<Void, Void, Void>
   implements StatefulTask<PubNativeMetadataTask, NativeAd>, TaskListener<Void, Void, Void> {

   private final static String LOG_TAG = PubNativeMetadataTask.class.getSimpleName();
   private final static String APP_TOKEN = "YOUR_PUBNATIVE_APP_TOKEN";
   private static final int ADS_PER_REQUEST = 3;

   private final Context context;
   private final AdTracker tracker;
   private final AdImageSize adConfig;

   private volatile NativeAd ad;

   private volatile RunState state = RunState.Idle;

   private Listener<PubNativeMetadataTask> listener;

   /**
    * Set in doInBackground from the request's no_user_id value; when true, selectAd falls back to
    * an installed app instead of returning null.
    */
   private boolean allowInstalledApps = false;

   public PubNativeMetadataTask(Context context, ExecutorService executor,
      AdTracker tracker, AdImageSize adConfig) {
      super(executor);
      this.context = context;
      this.tracker = tracker;
      this.adConfig = adConfig;
   }

   @Override
   public RunState getState() {
      return state;
   }

   public void setListener(Listener<PubNativeMetadataTask> listener) {
      this.listener = listener;
   }

   /**
    * Begins task execution
    *
    * @throws IllegalStateException if the task has already been started
    */
   public void start() {
      // A second start throws even after completion, because the state never returns to Idle.
      if (state != RunState.Idle) {
         throw new IllegalStateException("Not idle");
      }
      state = RunState.Active;
      // Registers this object for the BackgroundTask callbacks; of these, only onResult acts, by
      // notifying the listener.
      setCallback(this);
      super.execute();
   }

   public void startTask(Void... params) {
      start();
   }

   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      throw new UnsupportedOperationException("Cancel not supported");
   }

   @Override
   public NativeAd getResult() {
      return getAd();
   }

   public NativeAd getAd() {
      return ad;
   }

   @Override
   public Void doInBackground(Void... params) {
      net.pubnative.library.model.request.a details = buildRequest();
      org.droidparts.net.http.RESTClient2 client = createHttpClient(context);
      // Computed before the network call so that selectAd can use it; it is true only when
      // no_user_id is exactly "0".
      allowInstalledApps = isNoUserId(details);
      try {
         List<NativeAd> ads = requestAds(details, client);
         // An empty ads array is tracked as NoFill. A non-empty array in which every app is
         // installed fails as PubNativeMetadataFail, unless installed apps are allowed.
         if (ads.isEmpty()) {
            fail(AdEvent.NoFill);
         } else {
            NativeAd selected = selectAd(ads);
            if (selected == null) {
               fail(AdEvent.PubNativeMetadataFail, "All apps installed");
            } else {
               ad = selected;
               state = RunState.Done_Ok;
            }
         }
      } catch (Exception e) {
         fail(AdEvent.PubNativeMetadataFail, ExceptionUtils.describe(e));
      }
      return null;
   }

   private boolean isNoUserId(net.pubnative.library.model.request.a details) {
      return "0".equals(details.a("no_user_id"));
   }

   protected net.pubnative.library.model.request.a buildRequest() {
      net.pubnative.library.model.request.a request = createRequest();
      applyDeviceParams(request);
      onRequestBuilt(request);
      return request;
   }

   private void applyDeviceParams(net.pubnative.library.model.request.a request) {
      // Passes ADS_PER_REQUEST, the context, and then the image and icon sizes that AdSizeMapper
      // maps from the configured sizes.
      request.a(ADS_PER_REQUEST);
      request.a(context);
      Point iconSize = getIconSize();
      Point imageSize = getImageSize();

      request.b(imageSize.x, imageSize.y);
      request.a(iconSize.x, iconSize.y);
   }

   protected List<NativeAd> requestAds(net.pubnative.library.model.request.a details,
      org.droidparts.net.http.RESTClient2 client) throws Exception {
      // Fetches a JSON object from the request's URL and deserializes each element of its "ads"
      // array into a NativeAd; getJSONArray throws if the array is absent.
      String url = details.a().toString();
      JSONObject jsonObject = client.getJSONObject(url);
      JSONArray adsJson = jsonObject.getJSONArray("ads");
      org.droidparts.persist.serializer.JSONSerializer<NativeAd> resp =
         new org.droidparts.persist.serializer.JSONSerializer<>(NativeAd.class, context);
      return resp.deserializeAll(adsJson);
   }

   private NativeAd selectAd(List<NativeAd> candidates) {
      // Example: with three candidates where the first two are installed, the third is returned.
      // If all three are installed and installed apps are allowed, the first is returned and
      // PubNativeSelectInstalledApp is tracked; otherwise the result is null.
      for (NativeAd ad : candidates) {
         if (!isAppInstalled(context, ad.j)) {
            return ad;
         }
      }
      if (allowInstalledApps) {
         tracker.track(AdEvent.PubNativeSelectInstalledApp);
         // get(0) cannot fail here, because doInBackground calls this only for a non-empty list.
         return candidates.get(0);
      }
      return null;
   }

   private Point getIconSize() {
      return AdSizeMapper.toIconSize(adConfig.iconSize);
   }

   private Point getImageSize() {
      return AdSizeMapper.toImageSize(adConfig.imageSize);
   }

   protected net.pubnative.library.model.request.a createRequest() {
      return new net.pubnative.library.model.request.a(APP_TOKEN, net.pubnative.library.model.a.NATIVE);
   }

   /**
    * Empty hook, called after the device parameters are applied, so a subclass can adjust the
    * request.
    */
   protected void onRequestBuilt(net.pubnative.library.model.request.a request) {
   }

   protected org.droidparts.net.http.RESTClient2 createHttpClient(Context context) {
      return new org.droidparts.net.http.RESTClient2(context);
   }

   protected boolean isAppInstalled(Context context, String pkg) {
      return PackageUtils.isInstalled(context, pkg);
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onProgress(Void... result) {
   }

   @Override
   public void onFinish() {
   }

   @Override
   public void onResult(Void result) {
      // With no listener set, the result is dropped.
      if (listener != null) {
         listener.onEvent(this);
      }
   }

   private void fail(AdEvent event) {
      fail(event, null);
   }

   private void fail(AdEvent event, String message) {
      // Only the first failure while Active changes the state and is tracked; later calls do
      // nothing.
      if (state == RunState.Active) {
         state = RunState.Done_Error;

         if (message == null) {
            Log.i(LOG_TAG, "Failed: " + event);
            tracker.track(event);
         } else {
            Log.i(LOG_TAG, "Failed: " + event + ". Details: " + message);
            tracker.trackWithLabel(event, message);
         }
      }
   }
}
