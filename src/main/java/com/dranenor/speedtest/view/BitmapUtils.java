/*
 * Creates bitmaps and measures bitmap resources at the device's display density. The bounds are
 * computed from the resource's header alone, so no pixel data is loaded.
 */
package com.dranenor.speedtest.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

public class BitmapUtils {
	
	public static Bitmap createDensityBitmap(Context p_context, int height, int width, Config conf) {
		Bitmap result = Bitmap.createBitmap(height, width, conf);
		result.setDensity(p_context.getResources().getDisplayMetrics().densityDpi);
		return result;
	}

	public static Rect getScaledBitmapBounds(Resources resources, int resId)
	{
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, opts);
		// inJustDecodeBounds makes decodeResource fill only the size and density fields. The ratio
		// scales from the resource's density to the target density. For example, a 100x50 image in
		// a 160 dpi folder on a 320 dpi target gives a ratio of 2 and bounds of 200x100.
		float ratio = (float) opts.inTargetDensity / opts.inDensity;
		int scaledWidth = Math.round(opts.outWidth * ratio);
		int scaledHeight = Math.round(opts.outHeight * ratio);
		Rect bounds = new Rect(0, 0, scaledWidth, scaledHeight);
		return bounds;
	}
	
}
