/*
 * Owns a GaugeView built around its own GaugeRenderer and turns each public call and surface
 * lifecycle event into a command posted to the shared render thread. Gauge state therefore changes
 * only on that thread, in posting order. needleFor maps a bandwidth onto the dial's nonlinear
 * scale by interpolating linearly between label positions taken from GaugeRenderer's thresholds.
 */
package com.dranenor.speedtest.softfacade.gauge;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.renderer.RenderThread;
import com.dranenor.speedtest.softfacade.RenderThreadHost;
import com.dranenor.speedtestengine.BandwidthUnit;

/**
 * Surface the gauge is drawn on. Drawing happens on the activity's render thread; this view only
 * posts commands to it.
 */
public class GaugeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Dial labels in the display unit: the Mbps dial, and the dial of every other unit.
	 */
	private static final float[] MBPS_LABELS = {0, 1, 2, 3, 5, 10, 20, 30, 50};
	/**
	 * Both arrays have nine entries, matching the nine labels GaugeRenderer draws. labelAngle(8)
	 * reads threshold 40, the last one.
	 */
	private static final float[] OTHER_LABELS = {0, 100, 200, 300, 500, 1000, 2000, 3000, 5000};

	/**
	 * Needle angle of label k: the dial draws its labels at every fifth of GaugeRenderer's
	 * thresholds, measured from the rest angle -118.27.
	 */
	private static float labelAngle(int k) {
		// Example: k 1 gives 22.57 - 118.27 = -95.7, and k 0 gives -118.27, the rest angle.
		return GaugeRenderer.speedThresholds[5 * k] - 118.27f;
	}

	private final RenderThread renderThread;
	private final GaugeView gaugeView;

	public GaugeSurfaceView(Context context, GaugeOpacityModel opacityModel,
			SpeedometerModel speedometerModel, GaugeModel gaugeModel,
			GaugeFrameCache frameCache, int width, int height) {
		super(context);
		// The context must implement RenderThreadHost, or this cast throws ClassCastException.
		this.renderThread = ((RenderThreadHost) context).getRenderThread();
		// glowRow is the row of the glow bar and radius the pivot radius, so the glow spans the
		// dial's chord at that row.
		this.gaugeView = new GaugeView(renderThread, SpeedTestApplication.dpToPx(220),
				SpeedTestApplication.dpToPx(156), opacityModel, speedometerModel, gaugeModel,
				frameCache, new GaugeRenderer(context, width, height));
		// The renderer clears to transparent, so the surface is translucent and sits above the
		// window.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
		// Registers this view for the surface callbacks below.
		getHolder().addCallback(this);
	}

	/**
	 * Needle angle for a bandwidth: linear between the dial's labels, at rest (-118.27) for 0 and
	 * held at the last label beyond it. The value is converted to the engine's speed unit, the one
	 * the speed text shows.
	 */
	public static float needleFor(long bandwidth) {
		// The unit is read on every call, so a unit change affects the very next angle.
		BandwidthUnit unit = SpeedTestApplication.instance.getEngine().getSpeedUnit();
		float value = unit.convert(bandwidth);
		float[] labels = unit == BandwidthUnit.Mbps ? MBPS_LABELS : OTHER_LABELS;
		for (int k = 1; k < labels.length; k++) {
			// Example: 4 Mbps first falls below label 5 at k 4, so the angle is labelAngle(3) +
			// (labelAngle(4) - labelAngle(3)) * (4 - 3) / (5 - 3). That is -36.46 + 30.44 * 0.5 =
			// -21.24, halfway between the 3 and 5 marks.
			if (value < labels[k]) {
				return labelAngle(k - 1) + (labelAngle(k) - labelAngle(k - 1))
						* (value - labels[k - 1]) / (labels[k] - labels[k - 1]);
			}
		}
		return labelAngle(labels.length - 1);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The engine's unit is loaded in the fragment's onStart, before the surface exists.
		gaugeView.setUnits(SpeedTestApplication.instance.getEngine().getSpeedUnit());
		// setUnits runs here on the UI thread, not through the render thread.
		send(new SetSurfaceCommand(gaugeView, holder));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each size or format change sends the holder again.
		send(new SetSurfaceCommand(gaugeView, holder));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Posted like the others, so it runs after any commands still queued.
		send(new ResetCommand(gaugeView));
	}

	public void show() {
		send(new AnimateToMaxCommand(gaugeView));
	}

	public void hide() {
		send(new AnimateToMinCommand(gaugeView));
	}

	public void startPulse() {
		send(new AnimateToMaxLinearCommand(gaugeView));
	}

	public void stopPulse() {
		send(new SetSpeedToDefaultCommand(gaugeView));
	}

	public void pause() {
		// Posts the same command as stopPulse.
		send(new SetSpeedToDefaultCommand(gaugeView));
	}

	public void moveNeedle(float angle) {
		send(new SetSpeedCommand(gaugeView, angle));
	}

	public void setNeedle(float angle) {
		// Posts the same SetSpeedCommand as moveNeedle.
		send(new SetSpeedCommand(gaugeView, angle));
	}

	public void setGaugeVertical(final int level) {
		// level is final so that the anonymous command can read it when it runs on the render
		// thread.
		send(new GaugeCommand(gaugeView) {
			@Override
			protected void execute() {
				view.setLevel(level);
			}
		});
	}

	public void resetGaugePosition() {
		send(new ResetLevelCommand(gaugeView));
	}

	/**
	 * Frees the renderer's bitmaps on the render thread. It is no command, so the view is not
	 * attached again afterwards.
	 */
	public void release() {
		send(new Runnable() {
			@Override
			public void run() {
				gaugeView.reset();
			}
		});
	}

	/**
	 * The activity ends the render thread in onDestroy, and post throws after that; a late call,
	 * such as surfaceDestroyed, is then dropped.
	 */
	private void send(Runnable command) {
		try {
			renderThread.post(command);
		} catch (IllegalStateException ended) {
		}
	}
}
