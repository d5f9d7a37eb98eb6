/*
 * Singleton holding one attached Activity. lockScreen reads that activity's current orientation
 * and requests the matching fixed one, while the ContentManager methods only toggle a showing flag
 * and hand out an empty View.
 */
package com.dranenor.speedtest.softfacade.manage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

/**
 * Process-wide content manager of the test screen. It also keeps the screen in one orientation
 * once a test runs.
 */
public class ScreenManager implements ContentManager {

	private static final ScreenManager instance = new ScreenManager();

	/**
	 * Refers to the last activity passed to attach. lockScreen throws NullPointerException if
	 * attach never ran.
	 */
	private Activity activity;
	private boolean showing;

	public static ScreenManager getInstance() {
		return instance;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Fixes the attached activity in the orientation it has now.
	 */
	public void lockScreen() {
		// Any orientation other than landscape, including undefined, maps to portrait.
		activity.setRequestedOrientation(
				activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	/**
	 * A plain, empty view: the highlighted background is what shows.
	 */
	@Override
	public View createView(Context context) {
		showing = true;
		return new View(context);
	}

	@Override
	public boolean shouldHighlight() {
		return true;
	}

	@Override
	public void dismiss() {
		showing = false;
	}
}
