/*
 * Builds a bottom tab bar from four indicators inflated from one layout, each a quarter of the
 * screen wide, with one shared label size that fits the longest label. TabChangeListener reads the
 * package-private fields here to recolor the indicators and move the light image. The activity
 * also owns the render thread it hands out through RenderThreadHost and forwards lifecycle events
 * to registered listeners. It offers the back key to an optional BackHandler and lets the
 * application handle activity results before the default handling.
 */
package com.dranenor.speedtest.softfacade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranenor.framework.Lifecycle;
import com.dranenor.framework.LifecycleRegistry;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.AnalyticsSessionListener;
import com.dranenor.speedtest.app.BackHandler;
import com.dranenor.speedtest.nativead.AdHost;
import com.dranenor.speedtest.renderer.RenderState;
import com.dranenor.speedtest.renderer.RenderThread;
import com.dranenor.speedtest.softfacade.fragments.AboutFragment;
import com.dranenor.speedtest.softfacade.fragments.ServerSelectionFragment;
import com.dranenor.speedtest.softfacade.fragments.TestFragment;
import com.dranenor.speedtest.softfacade.view.BackgroundView;
import com.dranenor.speedtest.softfacade.view.FragmentTabHostCustom;
import com.dranenor.speedtest.ui.fragments.ResultsTabFragment;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.yuelong.wangsuceshi.R;

import plugin.entry.core.PluginEntry;

/**
 * Builds four tabs with custom indicators. Drives the render thread: started in onCreate, Active
 * in onResume, Paused in onPause, quit in onDestroy.
 */
public class MainActivity extends android.support.v4.app.FragmentActivity implements RenderThreadHost {
	/**
	 * Read by TabChangeListener when it resets every label to the default color.
	 */
	int defaultTextColor = Color.rgb(0, 213, 255);
	/**
	 * A quarter of the screen width in pixels; it sets icon centering, label fitting and the light
	 * positions.
	 */
	int tabWidth;
	/**
	 * Left margin that centers the light bitmap inside one tab slot.
	 */
	int indicatorOffset;
	ImageView light;
	/**
	 * Shared with TabChangeListener, which edits these params in place to move the light.
	 */
	RelativeLayout.LayoutParams lightParams;
	RelativeLayout infoIndicator;
	RelativeLayout toolsIndicator;
	RelativeLayout resultsIndicator;
	RelativeLayout testIndicator;
	/**
	 * Applied by setIconAndLabelColor to the selected tab's label.
	 */
	private int highlightColor = Color.rgb(126, 255, 0);
	private LifecycleRegistry<Lifecycle> lifecycleListeners = new LifecycleRegistry<Lifecycle>();

	/**
	 * A Thread can be started only once, so each activity instance creates its own.
	 */
	private final RenderThread renderThread = new RenderThread();

	private BackgroundView backgroundView;
	private AdHost nativeAd;
	private BackHandler backHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startup.hook.loader.StartupHook.attach(this);

		Log.d("SpeedTestDebug", "MainActivity:onCreate");
		setContentView(R.layout.main);
		
		ImageView logo = (ImageView) findViewById(R.id.logo);

		backgroundView = (BackgroundView) findViewById(R.id.backgroundImage);
		// Registers this view statically so GaugeTouchHandler and ShowContentTask can reach it
		// through getCurrentBackgroundView.
		BackgroundView.setCurrentBackgroundView(backgroundView);

		light = (ImageView) findViewById(R.id.light);
		lightParams = (RelativeLayout.LayoutParams) light.getLayoutParams();

		Bitmap activeIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.tabbar_btn_ic_speed_test_active);
		// This local Bitmap shadows the light field; only its width is used.
		Bitmap light = BitmapFactory.decodeResource(getResources(),
				R.drawable.tabbar_btn_bg_active);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a screen 1080 px wide gives 270 px tabs; a 90 px icon then gets a 90 px left
		// margin, and a 150 px light gets an offset of 60.
		tabWidth = metrics.widthPixels / 4;
		int spaceDiff = tabWidth - activeIcon.getWidth();
		int leftMargin = spaceDiff / 2;
		indicatorOffset = (tabWidth - light.getWidth()) / 2;

		testIndicator = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.indicator, null);
		float labelTextSize = 0;

		String testLabel = getString(R.string.speed_test_uppercase);
		String toolsLabel = getString(R.string.settings_uppercase);

		String resultsLabel = getString(R.string.results_uppercase);
		String aboutLabel = getString(R.string.about_uppercase);

		ImageView testIcon = (ImageView) testIndicator.findViewById(R.id.icon);
		testIcon.setImageResource(R.drawable.tabbar_btn_ic_speed_test_default);
		setLeftMargin(testIcon, leftMargin);

		TextView testText = (TextView) testIndicator.findViewById(R.id.label);
		testText.setTextColor(defaultTextColor);
		testText.setText(testLabel);
		// Every label is measured with the test label's paint and starting size, and the smallest
		// fitting size is applied to all four so they match.
		labelTextSize = measureMaxTextSize(testText, new String[] {
				testLabel, toolsLabel, resultsLabel, aboutLabel });
		testText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

		toolsIndicator = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.indicator, null);

		ImageView toolsIcon = (ImageView) toolsIndicator.findViewById(R.id.icon);
		toolsIcon.setImageResource(R.drawable.tabbar_btn_ic_tools_default);
		setLeftMargin(toolsIcon, leftMargin);

		TextView toolsText = (TextView) toolsIndicator.findViewById(R.id.label);
		toolsText.setTextColor(defaultTextColor);
		toolsText.setText(toolsLabel);
		toolsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

		resultsIndicator = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.indicator, null);

		ImageView resultsIcon = (ImageView) resultsIndicator.findViewById(R.id.icon);
		resultsIcon.setImageResource(R.drawable.tabbar_btn_ic_results_default);
		setLeftMargin(resultsIcon, leftMargin);

		TextView resultsText = (TextView) resultsIndicator.findViewById(R.id.label);
		resultsText.setTextColor(defaultTextColor);
		resultsText.setText(resultsLabel);
		resultsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

		infoIndicator = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.indicator, null);

		ImageView infoIcon = (ImageView) infoIndicator.findViewById(R.id.icon);
		infoIcon.setImageResource(R.drawable.tabbar_btn_ic_about_default);
		setLeftMargin(infoIcon, leftMargin);

		TextView infoText = (TextView) infoIndicator.findViewById(R.id.label);
		infoText.setTextColor(defaultTextColor);
		infoText.setText(aboutLabel);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

		FragmentTabHostCustom mTabHost = (FragmentTabHostCustom) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(new TabChangeListener(this, testIcon, toolsIcon,
				resultsIcon, infoIcon, testText, toolsText, resultsText, infoText, logo));
		mTabHost.setCurrentTab(Tab.Test.name());

		mTabHost.setSpeedTestTab(Tab.Test.name());
		mTabHost.setResultsTab(Tab.Results.name());
		mTabHost.setToolsTab(Tab.Tools.name());
		mTabHost.setInfoTab(Tab.Info.name());

		// setup takes the fragment manager and the tabcontent container before any addTab call.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		// Tabs are added in the order Test, Results, Tools, Info; TabChangeListener places the
		// light by this slot order, and index 3 below is Info.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Tab.Test.name());
		tabSpec.setIndicator(testIndicator);
		mTabHost.addTab(tabSpec, TestFragment.class, null);

		tabSpec = mTabHost.newTabSpec(Tab.Results.name());
		tabSpec.setIndicator(resultsIndicator);
		mTabHost.addTab(tabSpec, ResultsTabFragment.class, null);

		tabSpec = mTabHost.newTabSpec(Tab.Tools.name());
		tabSpec.setIndicator(toolsIndicator);
		mTabHost.addTab(tabSpec, ServerSelectionFragment.class, null);

		tabSpec = mTabHost.newTabSpec(Tab.Info.name());
		tabSpec.setIndicator(infoIndicator);
		mTabHost.addTab(tabSpec, AboutFragment.class, null);

		mTabHost.getTabWidget().getChildTabViewAt(3).setFocusable(false);
		// Kept so onDestroy can dismiss it.
		nativeAd = new AdHost(this, SpeedTestApplication.fromActivity(this).getAdManager(), R.id.native_ad_anchor);

		// The registry gets resumeAll and pauseAll from onResume and onPause.
		lifecycleListeners.register(new AnalyticsSessionListener(SpeedTestApplication.fromActivity(this).getTracker()));

		// The thread starts Paused and blocks on its state queue until onResume sets Active.
		renderThread.start();

		PluginEntry.init(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d("SpeedTestDebug", "MainActivity:onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("SpeedTestDebug", "MainActivity:onResume");

		// Wakes the render thread; setState throws IllegalStateException once quit has run.
		renderThread.setState(RenderState.Active);
		
		lifecycleListeners.resumeAll();
		SpeedTestApplication.fromActivity(this).getPurchaseService().onResume(this);
        SpeedTestApplication.fromActivity(this).getElapsedTimeCounter().tick();

		SpeedTestApplication.fromActivity(this).getComscoreTracker().onResume();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		Log.d("SpeedTestDebug", "onUserLeaveHint");
	}

	@Override
	protected void onPause() {
		super.onPause();

		SpeedTestEngine.getInstance().stopLocationUpdates();

		// The render thread finishes its current batch and then blocks until the next state
		// arrives.
		renderThread.setState(RenderState.Paused);
        SpeedTestApplication.fromActivity(this).getElapsedTimeCounter().markTime();
		SpeedTestApplication.fromActivity(this).getComscoreTracker().onPause();
		lifecycleListeners.pauseAll();

        if(isFinishing()) {
			Log.d("SpeedTestDebug", "isFinishing");
        }

		Log.d("SpeedTestDebug", "onPause");
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

		// Only the first quit or Done request enqueues anything; later setState calls other than
		// Done throw.
		renderThread.quit();

		nativeAd.dismiss();

		Log.d("SpeedTestDebug", "MainActivity:onDestroy");
	}

    @Override
	protected void onStop()
	{
		Log.d("SpeedTestDebug", "MainActivity:onStop");
		super.onStop();
	}

	@Override
	public RenderThread getRenderThread() {
		return renderThread;
	}

	public AdHost getNativeAd() {
		return nativeAd;
	}

	private void setLeftMargin(ImageView iv, int leftMargin) {
		((ViewGroup.MarginLayoutParams) iv.getLayoutParams()).leftMargin = leftMargin;
	}

	/**
	 * Returns the smallest fitted size across items, so the longest label decides; for example,
	 * fits of 30, 28, 26 and 30 give 26. An empty array returns Float.MAX_VALUE.
	 */
	private float measureMaxTextSize(TextView tv, String[] items) {
		float minTextSize = Float.MAX_VALUE;

		for (String item : items) {
			// Each label may shrink to no less than 5 px.
			float textSize = fitTextSize(tv, item, tabWidth, 5);

			if (textSize < minTextSize) {
				minTextSize = textSize;
			}
		}

		return minTextSize;
	}

	/**
	 * Called by TabChangeListener after it has reset all four indicators to their default look.
	 */
	void setIconAndLabelColor(RelativeLayout indicator, int iconImgResID) {
		ImageView iv = (ImageView) indicator.findViewById(R.id.icon);
		iv.setImageResource(iconImgResID);
		TextView tv = (TextView) indicator.findViewById(R.id.label);
		tv.setTextColor(highlightColor);
	}

	/**
	 * Shrinks the size one pixel at a time until the text fits or minTextSize is reached; text
	 * that already fits keeps the view's current size.
	 */
	private static float fitTextSize(TextView tv, String text,
			int maxWidth, int minTextSize) {
		TextPaint textPaint = tv.getPaint();
		float textSize = tv.getTextSize();

		int textWidth = measureTextWidth(text, textPaint, textSize);
		// Leaves 5 dp of the slot width unused by the label.
		maxWidth -= SpeedTestApplication.dpToPx(5.0F);

		while (textWidth > maxWidth && textSize > minTextSize) {
			// Math.max keeps the last step from going below the floor; for example, 5.5 becomes 5.
			textSize = Math.max(textSize - 1, minTextSize);
			textWidth = measureTextWidth(text, textPaint, textSize);
		}

		return textSize;
	}

	public static int measureTextWidth(CharSequence text, TextPaint paint,
			float textSize) {
		// Create a copy because this method changes values in the TextPaint
		TextPaint tmpPaint = new TextPaint(paint);
		tmpPaint.setTextSize(textSize);
		Rect bounds = new Rect();

		tmpPaint.getTextBounds(text.toString(), 0, text.length(), bounds);

		// Width of the tight glyph bounds, which can differ from the advance width that
		// measureText reports.
		return bounds.right - bounds.left;
	}

	/**
	 * Only one handler is held; a new call replaces it, and null hands back handling to the
	 * activity.
	 */
	public void setBackHandler(BackHandler backHandler) {
		this.backHandler = backHandler;
	}

	/**
	 * The back key asks the current screen first; only when it does not take the key does the
	 * activity handle it.
	 */
	@Override
	public void onBackPressed() {
		if (!screenTakesBack()) {
			super.onBackPressed();
		}
	}

	/**
	 * Overridable hook consulted by onBackPressed; true means the key was consumed.
	 */
	protected boolean screenTakesBack() {
		// Returns false when no handler has been set.
		if(backHandler != null) {
			return backHandler.handleBack();
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SpeedTestDebug", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The application gets first claim on every result; super sees only the results it
		// declines.
		if (!SpeedTestApplication.instance.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("SpeedTestDebug", "onActivityResult handled by IABUtil.");
		}
	}
}
