/*
 * Callers ask createView for the view, read shouldHighlight to style the background, and call
 * dismiss when the view is removed, which makes isShowing false again.
 */
package com.dranenor.speedtest.softfacade.manage;

import android.content.Context;
import android.view.View;

/**
 * Supplies the content revealed when the result gauge is pulled all the way down.
 */
public interface ContentManager {

	/**
	 * True from createView until dismiss.
	 */
	boolean isShowing();

	View createView(Context context);

	/**
	 * Whether the screen background is highlighted while the content shows.
	 */
	boolean shouldHighlight();

	void dismiss();
}
