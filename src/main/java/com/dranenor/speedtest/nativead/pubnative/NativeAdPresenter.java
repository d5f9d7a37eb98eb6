/*
 * Fills the DefaultNativeAdView views from a NativeAdContent and opens the ad's link on click. On
 * view creation, the ad's fields c, d and i go into the header, description and install button,
 * and the icon and image bytes are decoded into bitmaps and then dropped. A click reads field b as
 * a URL and starts an ACTION_VIEW intent for it once the base class has handled the click.
 */
package com.dranenor.speedtest.nativead.pubnative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.dranenor.speedtest.nativead.DefaultNativeAdView;

public class NativeAdPresenter extends DefaultNativeAdView {

   private final static String LOG_TAG = NativeAdPresenter.class.getSimpleName();

   private NativeAdContent content;

   public NativeAdPresenter(NativeAdContent content) {
      this.content = content;
   }

   @Override
   protected void onViewCreated(View view) {
      super.onViewCreated(view);
      headerView.setText(content.nativeAd.c);
      descriptionView.setText(content.nativeAd.d);
      installButton.setText(content.nativeAd.i);

      // decodeBitmap returns null for null bytes or undecodable data, so a view created after the
      // bytes were cleared keeps its images unset.
      Bitmap icon = decodeBitmap(content.iconBytes);
      if (icon != null) {
         iconView.setImageBitmap(icon);
      }

      Bitmap image = decodeBitmap(content.imageBytes);
      if (image != null) {
         mainImageView.setImageBitmap(image);
      }

      // Won't need this again, let GC get it
      content.iconBytes = null;
      content.imageBytes = null;
   }

   @Override
   protected void notifyClicked() {
      // The url and activity are read before super.notifyClicked() so the intent uses the values
      // held before the base class handles the click.
      String url = content.nativeAd.b;
      Activity clickedActivity = activity;
      super.notifyClicked();
      if (url != null) {
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         launchIntent(clickedActivity, intent);
      }
   }

   protected void launchIntent(Activity activity, Intent intent) {
      activity.startActivity(intent);
   }

   private Bitmap decodeBitmap(byte[] data) {
      Bitmap bitmap = null;
      if (data != null) {
         try {
            // OutOfMemoryError is caught and logged, so a too-large image leaves that view blank
            // instead of crashing.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
         } catch (OutOfMemoryError e) {
            Log.w(LOG_TAG, "OOM decoding bitmap", e);
         }
      }
      return bitmap;
   }
}
