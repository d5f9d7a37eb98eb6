/*
 * Restyles the tab bar on every tab switch: all four icons and labels go back to their defaults,
 * then the selected tab gets its active icon, the highlight color and the light image beneath it.
 * The light moves by editing MainActivity's shared layout params and fades in over 250 ms.
 */
package com.dranenor.speedtest.softfacade;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.yuelong.wangsuceshi.R;

class TabChangeListener implements TabHost.OnTabChangeListener {

	/**
	 * Owner of the indicators, colors and light params edited here.
	 */
	final MainActivity activity;

	final ImageView speedTestIcon;
	final ImageView toolsIcon;
	final ImageView resultsIcon;
	final ImageView infoIcon;
	final TextView speedTestLabel;
	final TextView toolsLabel;
	final TextView resultsLabel;
	final TextView infoLabel;
	final ImageView logo;

	TabChangeListener(MainActivity activity, ImageView speedTestIcon,
			ImageView toolsIcon, ImageView resultsIcon, ImageView infoIcon,
			TextView speedTestLabel, TextView toolsLabel, TextView resultsLabel,
			TextView infoLabel, ImageView logo) {
		this.activity = activity;
		this.speedTestIcon = speedTestIcon;
		this.toolsIcon = toolsIcon;
		this.resultsIcon = resultsIcon;
		this.infoIcon = infoIcon;
		this.speedTestLabel = speedTestLabel;
		this.toolsLabel = toolsLabel;
		this.resultsLabel = resultsLabel;
		this.infoLabel = infoLabel;
		this.logo = logo;
	}

	@Override
	public void onTabChanged(String tabId) {
		speedTestIcon
				.setImageResource(R.drawable.tabbar_btn_ic_speed_test_default);
		toolsIcon.setImageResource(R.drawable.tabbar_btn_ic_tools_default);
		resultsIcon.setImageResource(R.drawable.tabbar_btn_ic_results_default);
		infoIcon.setImageResource(R.drawable.tabbar_btn_ic_about_default);
		speedTestLabel.setTextColor(activity.defaultTextColor);
		toolsLabel.setTextColor(activity.defaultTextColor);
		resultsLabel.setTextColor(activity.defaultTextColor);
		infoLabel.setTextColor(activity.defaultTextColor);
		
		// Slots follow the add order Test, Results, Tools, Info; with 270 px tabs and a 60 px
		// offset, the light sits at 60, 330 and 600 px from the left.
		if (Tab.Test.name().equals(tabId)) {
			logo.setVisibility(View.VISIBLE);
			activity.setIconAndLabelColor(activity.testIndicator,
					R.drawable.tabbar_btn_ic_speed_test_active);
			activity.lightParams.leftMargin = activity.indicatorOffset;
			// A value of 0 clears the opposite alignment so only one parent edge anchors the
			// light.
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		} else if (Tab.Results.name().equals(tabId)) {
			logo.setVisibility(View.VISIBLE);
			activity.setIconAndLabelColor(activity.resultsIndicator,
					R.drawable.tabbar_btn_ic_results_active);
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			activity.lightParams.leftMargin = activity.indicatorOffset
					+ activity.tabWidth;
		} else if (Tab.Tools.name().equals(tabId)) {
			logo.setVisibility(View.VISIBLE);
			activity.setIconAndLabelColor(activity.toolsIndicator,
					R.drawable.tabbar_btn_ic_tools_active);
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			activity.lightParams.leftMargin = activity.indicatorOffset
					+ activity.tabWidth * 2;
		} else {
			logo.setVisibility(View.INVISIBLE);
			activity.setIconAndLabelColor(activity.infoIndicator,
					R.drawable.tabbar_btn_ic_about_active);
			// Anchored to the right edge, so this slot does not depend on tabWidth; on a screen
			// 1080 px wide, a 150 px light ends up at 870 px.
			activity.lightParams.rightMargin = activity.indicatorOffset;
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			activity.lightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		}
		
		// Requests a layout pass so the edited margins and rules are applied.
		logo.requestLayout();

		AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(250);
		activity.light.setAnimation(fadeInAnimation);
	}

}
