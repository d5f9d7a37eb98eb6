package com.dranenor.framework;

import android.app.Activity;

/**
 * A lifecycle component that is also handed its Activity once created, and told when the view it
 * used is destroyed.
 */
public interface ActivityListener extends Lifecycle
{
	public void onActivityCreated(Activity activity);
	public void onViewDestroyed();
}
