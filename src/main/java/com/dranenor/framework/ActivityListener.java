package com.dranenor.framework;

import android.app.Activity;

/**
 * A lifecycle component that is also handed an Activity and later update notices.
 */
public interface ActivityListener extends Lifecycle
{
	public void onActivity(Activity activity);
	public void onActivityUpdate();
}
