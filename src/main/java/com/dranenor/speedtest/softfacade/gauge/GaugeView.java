/*
 * Draws an animated gauge onto a SurfaceHolder, one frame per callback from a RenderThread it
 * registers with as a listener. Each frame samples three models (opacity, needle angle and level)
 * at one shared timestamp. It draws either through the renderer or from a cached bitmap, used
 * while the arc is fully opaque and the needle sits at its zero angle. The setters only change
 * model targets and do not register the view. Only setSurface, through attach, adds the listener
 * back, and onFrame removes it once all three models finish and a frame repeats the previous one's
 * values.
 */
package com.dranenor.speedtest.softfacade.gauge;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.dranenor.speedtest.renderer.FrameListener;
import com.dranenor.speedtest.renderer.RenderThread;
import com.dranenor.speedtestengine.BandwidthUnit;

public class GaugeView implements FrameListener {

	private final int glowRow;
	private final GaugeOpacityModel opacityModel;
	private final SpeedometerModel speedAnimator;
	private final GaugeModel levelAnimator;
	private final GaugeFrameCache frameCache;
	private final GaugeRenderer renderer;
	private boolean attached = false;
	private SurfaceHolder surfaceHolder = null;
	private final int radius;
	private final RenderThread scheduler;
	/**
	 * Starting these at MAX_VALUE keeps the very first frame from matching "no change", so the
	 * view cannot detach before it has drawn once.
	 */
	private int lastLevel = Integer.MAX_VALUE;
	private float lastSpeed = Float.MAX_VALUE;
	private float lastOpacity = Float.MAX_VALUE;
	private final float startAngle;

	public GaugeView(RenderThread frameScheduler, int glowRow, int radius,
			GaugeOpacityModel opacityModel, SpeedometerModel speedAnimator,
			GaugeModel levelAnimator, GaugeFrameCache frameCache,
			GaugeRenderer renderer) {

		this.scheduler = frameScheduler;
		this.glowRow = glowRow;
		this.radius = radius;
		this.opacityModel = opacityModel;
		this.speedAnimator = speedAnimator;
		this.levelAnimator = levelAnimator;
		this.frameCache = frameCache;
		this.renderer = renderer;
		
		

		// The needle angle for zero speed; the at-rest test in onFrame compares against it
		// exactly.
		this.startAngle = GaugeSurfaceView.needleFor(0L);
		speedAnimator.setValue(this.startAngle);
		opacityModel.setPosition(0.0f);
		levelAnimator.setLevel(0);
	}

	public void setSurface(SurfaceHolder holder) {
		// A null holder is stored but does not detach; any later frame then returns early without
		// drawing.
		this.surfaceHolder = holder;
		attach();
	}

	public void onSurfaceDestroyed() {
		surfaceHolder = null;
		detach();
	}

	public void reset() {
		// Recycles renderer resources and drops the cached frame, so the next at-rest frame
		// renders a fresh bitmap. The holder is kept, so setSurface can resume drawing.
		renderer.recycleAll();
		frameCache.invalidate();
		detach();
	}

	@Override
	public void onFrame() {
		Canvas canvas = null;

		if (surfaceHolder == null) {
			return;
		}

		// One timestamp for all three models keeps needle, opacity and level in step within a
		// frame.
		final long frameStartTime = SystemClock.elapsedRealtime();
		float speedTarget = speedAnimator.getValue(frameStartTime);
		boolean speedFinished = speedAnimator.isFinished();
		float opacity = opacityModel.getPosition(frameStartTime);
		boolean opacityFinished = opacityModel.isFinished();
		int level = levelAnimator.getLevel(frameStartTime);
		boolean levelFinished = levelAnimator.isFinished();

		// A level of 0 skips the chord math and draws no glow.
		float glowWidth = 0;
		if (level != 0)
			glowWidth = computeGlowWidth(level);
		// At full arc with the needle at rest, a cached picture of the gauge is reused instead of
		// redrawing. Any other state invalidates it on the frame cache.
		boolean atRest = (opacity == 1
				&& speedTarget == this.startAngle);
		boolean useCachedFrame = true;
		if (!atRest) {
			this.frameCache.invalidate();
			useCachedFrame = false;
		}

		try {
			// lockCanvas may return null, for example when the surface is not ready; nothing is
			// drawn then, and the finally block only unlocks a canvas it actually got. It also
			// unlocks the canvas if rendering throws.
			canvas = surfaceHolder.lockCanvas(null);
			if (canvas != null) {

				if (useCachedFrame) {
					// The bitmap is rendered lazily, once, and reused until invalidated. Level and
					// glow width are still applied to it on every frame.
					if (this.frameCache.getFrame() == null) {
						this.frameCache.setFrame(renderer
								.renderToBitmap());
					}
					this.renderer
							.drawMaskedBitmap(canvas, frameCache.getFrame(),
									level, (int) glowWidth);
				} else {
					// level > 0 tells the renderer whether to draw the level part at all.
					renderer.drawGauge(canvas,
							speedTarget, opacity, level > 0, 
							level, (int) glowWidth);
				}

			}
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}

		// Detaching needs both finished models and values equal to the last frame's. For example,
		// opacity first reaching 1 still differs from lastOpacity, so one more frame redraws the
		// settled state before listening stops.
		if (opacityFinished && speedFinished && levelFinished
				&& this.lastOpacity == opacity && this.lastSpeed == speedTarget
				&& this.lastLevel == level) {
			detach();
		}

		// These are updated even after detach, so a later resetLevel starts from the level last
		// drawn.
		this.lastLevel = level;
		this.lastSpeed = speedTarget;
		this.lastOpacity = opacity;
	}

	/**
	 * Chord length 2*sqrt(r^2 - d^2). Example: radius 100, glowRow 100, level 40 gives d 40 and a
	 * result of 183. When d exceeds radius the root is NaN, and the int cast gives 0.
	 */
	private int computeGlowWidth(int level) {
		int rowOffset = Math.abs(this.radius + level - this.glowRow);
		return (int)(Math.sqrt(this.radius * this.radius - rowOffset * rowOffset) * 2d);
	}

	public void setSpeedTarget(float speed) {
		// Assigns the value with setValue, as the constructor does, while setSpeedValue uses
		// setTargetValue; both select mode 1 first.
		speedAnimator.setMode(1);
		speedAnimator.setValue(speed);
	}

	public void animateToMin() {
		// The animation is timed from now, on the same clock onFrame samples.
		opacityModel.animateTo(0.0f, SystemClock.elapsedRealtime());
	}

	public void animateToMax() {
		opacityModel.animateTo(1.0f, SystemClock.elapsedRealtime());
	}

	public void animateToMaxLinear() {
		opacityModel.animateToLinear(1.0f, SystemClock.elapsedRealtime());
	}

	public void resetOpacity() {
		// Jumps opacity to 0 without animation; it only shows if the view is still listening for
		// frames.
		opacityModel.setPosition(0.0f);
	}

	public void setSpeedValue(float speedDegrees) {
		speedAnimator.setMode(1);
		speedAnimator.setTargetValue(Float.valueOf(speedDegrees));
	}

	public void setSpeedToDefault() {
		speedAnimator.setMode(2);
		// Recomputes the same zero-speed angle as startAngle. Once the needle reaches it with full
		// opacity, onFrame switches to the cached bitmap.
		speedAnimator.setTargetValue(Float.valueOf(GaugeSurfaceView.needleFor(0L)));
	}

	public void setLevel(int level) {
		levelAnimator.setLevel(level);
	}

	public void resetLevel() {
		// Animates from the last drawn level down to 0. Before any frame has run, lastLevel is
		// still Integer.MAX_VALUE and would be the start value.
		levelAnimator.startAnimation(
							SystemClock.elapsedRealtime(), this.lastLevel, 0);
	}

	/**
	 * The flag keeps the listener from being added twice; detach clears it unconditionally.
	 * Without a surface nothing is added, since onFrame would return at once without detaching.
	 */
	protected void attach() {
		if (!attached && surfaceHolder != null) {
			attached = true;
			scheduler.addListener(this);
		}
	}

	private void detach() {
		// This does not check the flag first; it is reached from reset, onSurfaceDestroyed and
		// onFrame.
		attached = false;
		scheduler.removeListener(this);
	}

	public void setUnits(BandwidthUnit units) {
		// Only Mbps selects the large scale; any other unit, or null, clears it.
		this.renderer.setUseLargeScale(units == BandwidthUnit.Mbps);
	}
}
