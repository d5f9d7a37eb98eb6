/*
 * Draws a speed gauge in layers: the dial background, a pie wedge cut from the scale image whose
 * sweep steps with the needle angle, one of two pre-rendered label sets, and the needle bitmap
 * rotated about the dial's pivot. The constructor decodes all bitmaps and paints both label sets
 * and the mask once, so per-frame work is only compositing. drawGauge clears the canvas and builds
 * the frame shifted down by level. drawMaskedBitmap instead copies an already rendered frame,
 * erases the masked band and may add a three-piece glow bar. After recycleAll no drawing method
 * can be used.
 */
package com.dranenor.speedtest.softfacade.gauge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.view.BitmapUtils;
import com.dranenor.speedtest.view.FontFamily;
import com.dranenor.speedtest.view.FontSpec;
import com.dranenor.speedtest.view.PaintTypefaceTarget;
import com.yuelong.wangsuceshi.R;

import java.util.Arrays;

public class GaugeRenderer {
	/**
	 * Sweep angle in degrees for each step. Entry i pairs with speedThresholds[i], so both arrays
	 * must keep the same length (41).
	 */
	private static final float[] arcSweepTable = {
			0.0f, 5.12f, 10.45f, 15.75f, 
			21.05f, 25.9f, 35.0f, 40.22f, 
			45.51f, 50.83f, 56.19f, 65.14f, 
			70.47f, 75.76f, 81.11f, 86.38f, 
			95.21f, 100.66f, 105.77f, 110.79f, 
			116.37f, 125.35f, 130.6f, 135.89f, 
			141.23f, 146.43f, 155.49f, 160.78f, 
			166.02f, 171.4f, 176.58f, 185.62f, 
			190.96f, 196.27f, 201.5f, 206.48f,
			215.44f, 220.76f, 226.05f, 231.38f, 
			236.57f
			};
	
	/**
	 * Must stay sorted ascending, because drawArcSweep looks values up with a binary search.
	 */
	static final float[] speedThresholds = {
			0.0f, 1.54f, 6.71f, 12.17f, 
			17.39f, 22.57f, 31.11f, 35.93f , 
			40.83f, 46.39f, 51.95f, 61.05f, 
			66.19f, 71.57f, 76.87f, 81.81f, 
			90.86f, 96.0f, 101.53f, 107.0f, 
			112.25f, 120.87f, 126.2f, 131.5f, 
			136.84f, 142.05f, 150.64f, 156.22f, 
			161.47f, 166.41f, 172.12f, 181.03f, 
			186.63f, 191.73f, 197.09f, 202.6f,
			211.11f, 216.25f, 222.03f, 227.23f, 
			232.33f
			};
	
	/**
	 * Set once in the constructor. drawGauge uses it both to place the needle horizontally and as
	 * the height of the rotation pivot, which keeps the two consistent.
	 */
	private final float pivotRadius;
	
	private Bitmap backgroundBitmap;
	
	/**
	 * Fill of the arc wedge. drawArcSweep wraps it in a clamped BitmapShader, so the image sits at
	 * the arc's translated origin and only the part under the wedge shows.
	 */
	private Bitmap scaleBitmap;
	
	private Bitmap needleBitmap;
	
	
	
	
	
	private Bitmap cachedFrame;
	
	
	/**
	 * false, the default, selects kbpsLabels and true selects mbpsLabels. It is read on every
	 * drawGauge call.
	 */
	private boolean useLargeScale;
	
	/**
	 * Each is width by height and drawn at x 0, so only level moves them.
	 */
	private Bitmap mbpsLabels;
	private Bitmap kbpsLabels;
	
	
	
	private Context context;
	private int width;
	private int height;
	/**
	 * draw forwards these to drawGauge. No code here assigns them, so they keep their default 0
	 * and draw renders at level 0.
	 */
	private int lastLevel;
	private int lastGlowWidth;
	
	
	
	



	/**
	 * Left cap, right cap and repeatable centre piece of the bar that drawGlowBar assembles. Their
	 * pixel widths decide which branch it takes.
	 */
	private Bitmap glowLeft;
	private Bitmap glowRight;
	private Bitmap glowCenter;
	private Bitmap maskBitmap;
	/**
	 * Every horizontal position is measured from the dial's left edge at (width - dialWidth) / 2,
	 * in both the constructor and drawGauge.
	 */
	private int dialWidth;
	
	/**
	 * width and height size the mask and both label bitmaps, and through dialOffset they centre
	 * every label on the dial.
	 */
	public GaugeRenderer(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		
		// The needle pivot sits pivotRadius below the gauge top and pivotRadius plus 17 dp right
		// of the dial's left edge.
		this.pivotRadius = SpeedTestApplication.dpToPx(156);
		
		// decodeResource scales drawables to the screen density, so the needle and glow widths
		// read later are in screen pixels.
		backgroundBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.gauge_bg);
		
		needleBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.gauge_ic_arrow);
		
		scaleBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.gauge_bg_scale);
				
		glowLeft = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.result_list_glow_left);
		
		glowRight = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.result_list_glow_right);
		
		glowCenter = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.result_list_glow_center);
		
		
		
		// Opaque black band from 244 dp down to the bottom. drawMaskedBitmap uses it with DST_OUT
		// to erase that band.
		this.maskBitmap = BitmapUtils.createDensityBitmap(
				context, width, height, Bitmap.Config.ARGB_8888);
		
		Canvas maskCanvas = new Canvas(this.maskBitmap);
		
		Paint maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		maskPaint.setStyle(Paint.Style.FILL);
		
		Rect maskRect = new Rect(0, SpeedTestApplication.dpToPx(244), width, height);
		maskCanvas.drawRect(maskRect, maskPaint);
		
		this.dialWidth = SpeedTestApplication.dpToPx(346);
		
		
		
		// Centres the 346 dp dial horizontally. Uses integer division, and is negative when width
		// is under the dial width.
		int dialOffset = (width - dialWidth) / 2;
		
		
		// Labels are drawn once into full-size bitmaps, one per unit scale, so each frame only
		// copies one of them. The y values are text baselines.
		mbpsLabels = BitmapUtils.createDensityBitmap(
				context, width, height, Bitmap.Config.ARGB_8888);
		
		Canvas mbpsLabelCanvas = new Canvas(mbpsLabels);
		
		// Example: at density 1 and width 400, dialOffset is 27, so the "0" starts at x 96 on
		// baseline 215.
		drawBoldLabel("0", 255, mbpsLabelCanvas,
				dialOffset + SpeedTestApplication.dpToPx(69),
				SpeedTestApplication.dpToPx(215));
		
		// Each unit "M" sits 8 to 10 dp right of a one-digit number and 19 dp right of a two-digit
		// one, leaving room for the wider bold digits.
		drawBoldLabel("1", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(55),
				SpeedTestApplication.dpToPx(161));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(63), 
				SpeedTestApplication.dpToPx(161));
		
		drawBoldLabel("2", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(70), 
				SpeedTestApplication.dpToPx(102));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(80), 
				SpeedTestApplication.dpToPx(102));
		
		drawBoldLabel("3", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(111), 
				SpeedTestApplication.dpToPx(65));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(121), 
				SpeedTestApplication.dpToPx(65));
		
		drawBoldLabel("5", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(169), 
				SpeedTestApplication.dpToPx(48));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(179), 
				SpeedTestApplication.dpToPx(48));
		
		drawBoldLabel("10", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(215), 
				SpeedTestApplication.dpToPx(65));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(234), 
				SpeedTestApplication.dpToPx(65));
		
		drawBoldLabel("20", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(251), 
				SpeedTestApplication.dpToPx(102));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(270), 
				SpeedTestApplication.dpToPx(102));
		
		drawBoldLabel("30", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(266), 
				SpeedTestApplication.dpToPx(161));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(285), 
				SpeedTestApplication.dpToPx(161));
		
		drawBoldLabel("50", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(251), 
				SpeedTestApplication.dpToPx(215));
		
		drawRegularLabel("M", 255, mbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(270), 
				SpeedTestApplication.dpToPx(215));
		
		
		
		// Same positions as the Mbps set but with no unit suffix. Some x values move left to fit
		// the wider numbers.
		kbpsLabels = BitmapUtils.createDensityBitmap(
				context, width, height, Bitmap.Config.ARGB_8888);
		
		Canvas kbpsLabelCanvas = new Canvas(kbpsLabels);
		
		drawBoldLabel("0", 255, kbpsLabelCanvas,
				dialOffset + SpeedTestApplication.dpToPx(69),
				SpeedTestApplication.dpToPx(215));
		
		drawBoldLabel("100", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(55),
				SpeedTestApplication.dpToPx(161));
		
		drawBoldLabel("200", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(70), 
				SpeedTestApplication.dpToPx(102));
		
		drawBoldLabel("300", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(111), 
				SpeedTestApplication.dpToPx(65));
		
		drawBoldLabel("500", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(160), 
				SpeedTestApplication.dpToPx(48));
		
		drawBoldLabel("1000", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(205), 
				SpeedTestApplication.dpToPx(65));
		
		drawBoldLabel("2000", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(237), 
				SpeedTestApplication.dpToPx(102));
		
		drawBoldLabel("3000", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(256), 
				SpeedTestApplication.dpToPx(161));
		
		drawBoldLabel("5000", 255, kbpsLabelCanvas, 
				dialOffset + SpeedTestApplication.dpToPx(241), 
				SpeedTestApplication.dpToPx(215));
		
	}
	
	
	
	
	/**
	 * Draws the gauge at rest into a new bitmap on every call: needle at needleFor(0L), full
	 * opacity. The caller keeps the returned bitmap.
	 */
	public Bitmap renderToBitmap() {
		// Runs first so any held cached frame is freed before another width by height ARGB_8888
		// bitmap is allocated.
		recycleFrame();
		Bitmap bmp = BitmapUtils.createDensityBitmap(context, width, height, Bitmap.Config.ARGB_8888);
		// The canvas wraps the new bitmap, and drawGauge's transparent clear still runs first.
		draw(new Canvas(bmp), 
				GaugeSurfaceView.needleFor(0L), 1f, false);
		return bmp;
	}
	
	
	
	public void recycleFrame() {
		// A null or already recycled frame is left alone. The field is cleared so it cannot be
		// recycled twice.
		if (this.cachedFrame != null && !this.cachedFrame.isRecycled()) {
			this.cachedFrame.recycle();
			// Only requests a collection; the runtime may ignore it.
			System.gc();
			this.cachedFrame = null;
		}
	}
	
	/**
	 * Recycles every bitmap this renderer holds. After this it cannot draw again and must be
	 * rebuilt.
	 */
	public void recycleAll() {
		SpeedTestApplication.recycleBitmap(backgroundBitmap, false);
		SpeedTestApplication.recycleBitmap(needleBitmap, false);
		SpeedTestApplication.recycleBitmap(scaleBitmap, false);
		
		SpeedTestApplication.recycleBitmap(mbpsLabels, false);
		SpeedTestApplication.recycleBitmap(kbpsLabels, false);
		
		SpeedTestApplication.recycleBitmap(this.glowLeft, false);
		SpeedTestApplication.recycleBitmap(this.glowRight, false);
		SpeedTestApplication.recycleBitmap(this.glowCenter, false);
		SpeedTestApplication.recycleBitmap(this.maskBitmap, false);
		SpeedTestApplication.recycleBitmap(this.cachedFrame, false);
		
		System.gc();
	}
	
	
	/**
	 * Draws using the stored lastLevel and lastGlowWidth offsets.
	 */
	public void draw(Canvas canvas, float needleAngle,
			float opacity, boolean showDynamicMask) {
		
		
		
		drawGauge(canvas, needleAngle, opacity, showDynamicMask,
				this.lastLevel,
				this.lastGlowWidth);
	}

	
	/**
	 * level is the vertical offset of the whole gauge. opacity, in 0..1, scales the alpha: 0.5 gives
	 * alpha 127.
	 */
	public void drawGauge(Canvas canvas, float needleAngle, 
			float opacity, boolean showDynamicMask, 
			int level, int glowWidth) {
		
		// Same formula as in the constructor, so labels, dial, arc and needle share one centre.
		final int dialOffset = (width - dialWidth) / 2;
		
		// The cast truncates toward zero: opacity 0.3 gives 76.5, stored as 76.
		int alpha = (int) (255 * opacity);
		
		// Multiplying by transparent clears the canvas, since a surface canvas keeps the previous
		// frame's pixels.
		canvas.drawColor(0, PorterDuff.Mode.MULTIPLY);
		
		// One paint carries this alpha to the background, labels and needle. drawArcSweep applies
		// the same alpha to its own paint.
		Paint normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setFilterBitmap(true);
		normalPaint.setAlpha(alpha);
		
		canvas.drawBitmap(backgroundBitmap, dialOffset, level,	normalPaint);
		
		// The arc is drawn in dial-local coordinates. restore undoes the translation before the
		// labels and needle use absolute positions.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		
		canvas.translate(dialOffset, level);
		drawArcSweep(canvas, needleAngle, 
				alpha);
		
		canvas.restore();
		
		// Label bitmaps span the full width, so they are drawn at x 0 rather than at dialOffset.
		if (useLargeScale)
			canvas.drawBitmap(
					mbpsLabels, 0, level, normalPaint);
		else 
			canvas.drawBitmap(
					kbpsLabels, 0, level, normalPaint);
		
		// With pivotRadius these put the pivot at dialOffset + 173 dp across and level + 156 dp
		// down. That is 17 + 156 across and 24 + (156 - 24) down.
		float arrowOffsetX = SpeedTestApplication.dpToPx(17);
		float arrowOffsetY = SpeedTestApplication.dpToPx(24);
		
		Matrix arrowMatrix = new Matrix();
		// Puts the needle's horizontal centre on the pivot x, with its top arrowOffsetY below the
		// gauge top.
		arrowMatrix.setTranslate(
				dialOffset + arrowOffsetX + pivotRadius 
				- needleBitmap.getWidth() / 2, 
				level + arrowOffsetY);
		// Pivot in needle-local coordinates. After the translation it lands at gauge top plus
		// pivotRadius, so the needle turns about the dial centre.
		arrowMatrix.preRotate(needleAngle, needleBitmap.getWidth() / 2, 
					pivotRadius - arrowOffsetY);
		
		canvas.drawBitmap(needleBitmap, 
				arrowMatrix, 
				normalPaint);
		
	}
	
	
	
	/**
	 * Shows a prepared frame at vertical offset level, then cuts out the masked band. The mask is
	 * drawn at 0, not level, so the cut stays fixed on screen.
	 */
	public void drawMaskedBitmap(Canvas canvas, Bitmap bitmap, 
			int level, int glowWidth) {
		
		// Same transparent clear as in drawGauge, so nothing of the last frame remains.
		canvas.drawColor(0, PorterDuff.Mode.MULTIPLY);
		
		// Copied unscaled at its own size with a default paint, so no alpha or filtering is
		// applied.
		canvas.drawBitmap(bitmap, 0, level, new Paint());
		
		Paint maskPaint = new Paint();
		maskPaint.setFilterBitmap(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		// DST_OUT keeps destination pixels only where the mask is transparent. The opaque band
		// from 244 dp down therefore erases everything there, including frame content moved into
		// it by level.
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		// A zero or negative glow width draws no glow.
		if (glowWidth > 0)
			drawGlowBar(canvas, glowWidth, SpeedTestApplication.dpToPx(220));
		
	}
	
	/**
	 * The arc fills the scale up to the step at or below the needle angle
	 * plus 118.27.
	 */
	private void drawArcSweep(Canvas canvas, float needleAngle, int alpha) {
		
		// With the 264 dp square these put the arc centre at (173 dp, 155 dp) from the dial's
		// top-left, one dp above the needle pivot at (173 dp, 156 dp).
		float arcOffsetX = SpeedTestApplication.dpToPx(41);
		float arcOffsetY = SpeedTestApplication.dpToPx(23);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(arcOffsetX, arcOffsetY);
		
		// Shader coordinates follow the canvas, so after the translate the image's top-left is at
		// the corner of the arc bounds. CLAMP repeats the image's edge pixels outside it.
		BitmapShader scaleShader = new BitmapShader(
				scaleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		
		Paint scalePaint = new Paint();
		scalePaint.setAntiAlias(true);
		scalePaint.setShader(scaleShader);
		// Paint alpha also scales the pixels coming from the shader, so the wedge fades with the
		// rest of the gauge.
		scalePaint.setAlpha(alpha);
		
		// Adding 118.27 measures the needle from its rest angle, where the sum is 0 and the sweep
		// is 0.
		float arcCutoff = 118.27f;
		// Example: needleAngle -100 gives 18.27, which is not found. binarySearch returns -6, giving
		// index 4 and a sweep of 21.05. Values below 0.0 yield -1, which is clamped to 0.
		int index = Arrays.binarySearch(speedThresholds, 
				needleAngle + arcCutoff);
		// On a miss binarySearch returns -(insertion point) - 1, so -index - 2 is the index of the
		// last threshold below the value.
		if (index < 0)
			index = -index - 2;
		
		// Caps index at 40 for angles past the last threshold.
		index = Math.min(index, arcSweepTable.length - 1); 
		index = Math.max(0, index);
		
		// The wedge changes only when the angle crosses a threshold, so between two thresholds it
		// holds the lower step's sweep. The last step gives 236.57.
		float arcSweep = arcSweepTable[index];
		// The wedge below starts at -208.27, which is -90 - 118.27. drawArc counts degrees
		// clockwise from the positive x axis, so -90 points up and the start lies 118.27 degrees
		// counterclockwise from straight up.
		float arcDiameter = SpeedTestApplication.dpToPx(264);
		
		// useCenter true draws a filled wedge, painted with the scale image through the clamped
		// shader.
		canvas.drawArc(new RectF(0, 0, arcDiameter, arcDiameter), 
				-208.27f, arcSweep, 
				true, scalePaint);
		
		
		
		
		// Undoes only the 41 dp by 23 dp shift. drawGauge's own restore then removes the dial
		// translation.
		canvas.restore();
		
	}
	
	/**
	 * Shown callers always pass alpha 255; draws 17 dp bold type.
	 */
	private void drawBoldLabel(String string, int alpha,
			Canvas canvas, int offsetX, int offsetY) {
		// Called only from the constructor, so building a paint and font for each label adds
		// nothing per frame.
		TextPaint paint = new TextPaint();

		paint.setAntiAlias(true);

		PaintTypefaceTarget target = new PaintTypefaceTarget(context, paint);

		target.applySpec(new FontSpec(FontFamily.DinNextLTProBold)
				.setBold(true));

		paint.setTextSize(SpeedTestApplication.dpToPx(17));
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		// With the default left alignment, offsetX is where the text starts and offsetY is its
		// baseline.
		canvas.drawText(string, offsetX, offsetY, paint);

	}

	/**
	 * Smaller 11 dp type, used for the unit suffix beside a bold number.
	 */
	private void drawRegularLabel(String string, int alpha,
			Canvas canvas, int offsetX, int offsetY) {
		TextPaint paint = new TextPaint();

		paint.setAntiAlias(true);

		PaintTypefaceTarget target = new PaintTypefaceTarget(context, paint);

		target.applySpec(new FontSpec(FontFamily.DinNextLTProRegular)
				.setBold(true));

		paint.setTextSize(SpeedTestApplication.dpToPx(11));
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		canvas.drawText(string, offsetX, offsetY, paint);

	}
	
	
	
	/**
	 * Takes effect at the next drawGauge; nothing is redrawn here.
	 */
	public void setUseLargeScale(boolean useLargeScale) {
		this.useLargeScale = useLargeScale;
	}
	
	/**
	 * Centres a bar barWidth wide as left cap, tiled centre, right cap. Example: width 400,
	 * barWidth 100, caps 20, centre 30. The left cap goes at 150 and tiles at 170 and 200, the
	 * second filling the last 30 px through the clipped path. The right cap goes at 230.
	 */
	public void drawGlowBar(Canvas canvas, int barWidth, int offsetY) {
		// Integer division: width 401 and barWidth 100 start the bar at 150, one pixel left of
		// true centre.
		int startOffset = ((width-barWidth) / 2);
		
		// The bar must be strictly wider than both caps together. An exact fit takes the else
		// branch, which with equal caps draws both of them in full.
		if (barWidth > glowLeft.getWidth()+ glowRight.getWidth()) {
			
			canvas.drawBitmap(glowLeft, startOffset, offsetY, null);
			
			startOffset += glowLeft.getWidth();
			
			// The loop bound is the right cap's x: the bar's start plus barWidth minus the right
			// cap width.
			while (startOffset < ((width - barWidth) / 2) + barWidth 
					- glowRight.getWidth()) {
				// Strict greater-than: an exact fit goes through the clipped path, which draws the
				// same full tile.
				if (((width-barWidth) / 2) + barWidth 
						- glowRight.getWidth() - startOffset > glowCenter.getWidth()) {
					canvas.drawBitmap(glowCenter, startOffset, offsetY, null);
					
					startOffset += glowCenter.getWidth();
					continue;
				}
				
				// Remaining gap before the right cap. Drawing only that much of the tile keeps it
				// from overlapping the cap.
				int paddingOffset = (((width-barWidth) / 2) 
						+ barWidth - glowRight.getWidth() 
						- startOffset);
				
				Rect srcRect = new Rect(0,0, paddingOffset, glowCenter.getHeight());
				Rect dstRect = new Rect(startOffset, offsetY, 
						startOffset + paddingOffset, 
						glowCenter.getHeight() + offsetY);
				
				canvas.drawBitmap(glowCenter, srcRect, dstRect, null);
				
				// After a partial tile, startOffset equals that bound, so the loop ends.
				startOffset += paddingOffset;
			}
			
			// startOffset now equals the loop bound, so the right cap ends exactly at the bar's
			// right edge.
			canvas.drawBitmap(glowRight, startOffset, offsetY, null);
		} else {
			//Draw as much bitmap as possible centered within the given width
			Rect srcRect = new Rect(0, 0, barWidth / 2, glowLeft.getHeight());
			// The left half shows the left cap's first barWidth/2 pixels. Example: barWidth 30
			// shows 15 px of each cap.
			Rect dstRect = new Rect(((width-barWidth) / 2), offsetY, 
					barWidth / 2 + ((width-barWidth) / 2), 
					glowLeft.getHeight() + offsetY);

			canvas.drawBitmap(glowLeft, srcRect, dstRect, null);
			
			// Takes the rightmost barWidth/2 pixels of the right cap so its outer edge shows. For
			// odd barWidth the destination is one pixel wider than this source, so it is
			// stretched slightly.
			srcRect = new Rect(glowRight.getWidth() - barWidth / 2, 
					0, glowRight.getWidth(), 
					glowRight.getHeight());
			
			dstRect = new Rect(barWidth / 2 
					+ ((width-barWidth) / 2), offsetY, 
					((width-barWidth) / 2) + barWidth, 
					glowRight.getHeight() + offsetY);
			
			canvas.drawBitmap(glowRight, srcRect, dstRect, null);
		}
	}
}
