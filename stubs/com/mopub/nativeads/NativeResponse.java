// Stand-in for the MoPub native ads SDK: a loaded native ad. Its texts name the ad unit, its
// images are solid-colour placeholders, and impressions and clicks are only logged.
package com.mopub.nativeads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class NativeResponse {

    private static final String TAG = "MoPub";

    private final String adUnitId;

    public NativeResponse(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "Ad " + adUnitId;
    }

    public String getText() {
        return "Placeholder ad for ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public void loadIconImage(ImageView imageView) {
        setPlaceholder(imageView, 64, 64);
    }

    public void loadMainImage(ImageView imageView) {
        setPlaceholder(imageView, 240, 125);
    }

    public void recordImpression(View view) {
        Log.i(TAG, "recordImpression adUnit=" + adUnitId);
    }

    public void handleClick(View view) {
        Log.i(TAG, "handleClick adUnit=" + adUnitId);
    }

    private static void setPlaceholder(ImageView imageView, int width, int height) {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
    }
}
