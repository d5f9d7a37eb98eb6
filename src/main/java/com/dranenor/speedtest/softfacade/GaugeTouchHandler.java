/*
 * Lets the user drag the gauge down on the result screen to reveal extra content, and restores
 * everything on release. Movement is clamped to maxDrag. Reaching it posts ShowContentTask to the
 * main handler once per gesture, and lifting the finger dismisses that content and fades the
 * container out.
 */
package com.dranenor.speedtest.softfacade;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.fragments.TestState;
import com.dranenor.speedtest.softfacade.gauge.GaugeSurfaceView;
import com.dranenor.speedtest.softfacade.manage.ContentManager;
import com.dranenor.speedtest.softfacade.view.BackgroundView;

public class GaugeTouchHandler implements View.OnTouchListener {
	/**
	 * Package-private so ShowContentTask can reach these fields along with fadeInAnimation.
	 */
	ContentManager contentManager;
	Context context;
	FrameLayout container;

	AlphaAnimation fadeInAnimation;
	private GaugeSurfaceView gauge;
	private float touchStartY = 0;
	private TestState screenState;
	private AlphaAnimation fadeOutAnimation;
	private int maxDrag;
	/**
	 * Set once the content has been requested in this gesture; it freezes gauge movement and makes
	 * the release dismiss the content.
	 */
	private boolean tapHandled;

	public GaugeTouchHandler(Context c, GaugeSurfaceView gauge, FrameLayout container, ContentManager contentManager) {
		this.container = container;
		this.contentManager = contentManager;
		this.context = c;
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(250);
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(250);
		maxDrag = SpeedTestApplication.dpToPx(244.0F);
		this.gauge = gauge;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches are consumed only after setScreenState has set Result; when the state is null or
		// anything else, this returns false.
		if(screenState == TestState.Result) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getY();
				tapHandled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only downward drag counts: with a start at 100 px, a move to 50 gives 0 and a
				// move to 400 gives min(maxDrag, 300).
				final int offset = Math.min(maxDrag, Math.max(0, (int) (event.getY() - touchStartY)));
				if(!tapHandled) {
					gauge.setGaugeVertical(offset);
					if(offset >= maxDrag && !contentManager.isShowing()) {
						SpeedTestApplication.getMainHandler().post(new ShowContentTask(this));
						tapHandled = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				gauge.resetGaugePosition();
				container.setVisibility(View.INVISIBLE);

				if (BackgroundView.getCurrentBackgroundView().isHighlighted()) {
					BackgroundView.getCurrentBackgroundView().setHighlighted(false);
					BackgroundView.getCurrentBackgroundView().refresh();
				}

				if (tapHandled) {
					contentManager.dismiss();
					container.setAnimation(fadeOutAnimation);
					fadeOutAnimation.start();
				}

				break;
			}
			return true;
		}
		return false;
	}

	public void setScreenState(TestState screenState) {
		this.screenState = screenState;
	}
}
