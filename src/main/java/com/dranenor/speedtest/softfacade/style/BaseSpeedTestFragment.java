/*
 * Builds the shared screen of a speed test: a start button, a row of ping/download/upload readouts
 * with mini charts, a gauge drawn on a surface view, a glow strip and a bottom progress bar, all
 * stacked inside one RelativeLayout. onCreate turns fixed dp sizes into pixels, onCreateView
 * builds and stacks the views using those sizes, and layoutContent later moves them vertically to
 * fit the space left after the ad. The four gauge models are handed to the GaugeSurfaceView, so
 * changes made to them by subclasses reach the drawing. Subclasses supply the ad view and drive
 * the progress bars, the host-name animation and the visibility helpers.
 */
package com.dranenor.speedtest.softfacade.style;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.MainActivity;
import com.dranenor.speedtest.softfacade.fragments.PromptFragment;
import com.dranenor.speedtest.softfacade.gauge.GaugeModel;
import com.dranenor.speedtest.softfacade.gauge.GaugeOpacityModel;
import com.dranenor.speedtest.softfacade.gauge.GaugeSurfaceView;
import com.dranenor.speedtest.softfacade.gauge.GaugeFrameCache;
import com.dranenor.speedtest.softfacade.gauge.SpeedometerModel;
import com.dranenor.speedtest.softfacade.view.BelowHudLayout;
import com.dranenor.speedtest.softfacade.view.ButtonPanelView2;
import com.dranenor.speedtest.softfacade.view.GaugeChartView;
import com.dranenor.speedtest.softfacade.view.GlowView;
import com.dranenor.speedtest.softfacade.view.SpeedChartView;
import com.dranenor.speedtest.softfacade.view.StartButtonView;
import com.dranenor.speedtest.softfacade.view.SupportImageView;
import com.dranenor.speedtest.utils.AlphaAnimations;
import com.dranenor.speedtest.bannerad.BannerAdController;
import com.dranenor.speedtest.view.BitmapUtils;
import com.dranenor.speedtest.view.FontFamily;
import com.dranenor.speedtest.view.FontSpec;
import com.dranenor.speedtest.view.O2SpeedText;
import com.dranenor.speedtest.view.O2TextView;
import com.dranenor.speedtestengine.Server;
import com.yuelong.wangsuceshi.R;

/**
 * Abstract base; createAdView must be supplied by a subclass, and layoutContent reads adView, so
 * the ad view has to exist before layoutContent runs.
 */
public abstract class BaseSpeedTestFragment extends PromptFragment
{
	protected static final int colorGreen = Color.rgb(126, 255, 0);
	protected static final int colorWhite = Color.rgb(255, 255, 255);

	protected BannerAdController adView;
	protected RelativeLayout rootLayout;

	protected RelativeLayout controlsLayout;
	protected RelativeLayout progressLayout;

	protected ImageView clientIcon;
	protected ImageView serverIcon;

	protected View progressBarBackground;
	protected View progressBar;
	protected TextView hostingText;
	protected FrameLayout blankFrameLayout;

	protected ButtonPanelView2 buttonPanel;

	/**
	 * Created with the fragment so they already exist when createGaugeLayout passes all four to
	 * the GaugeSurfaceView; the surface and the subclass share these same objects.
	 */
	protected SpeedometerModel speedometerModel = new SpeedometerModel();
	protected GaugeOpacityModel gaugeOpacityModel = new GaugeOpacityModel();
	protected GaugeModel gaugeDataModel = new GaugeModel();
	protected GaugeFrameCache gaugeFrameCache = new GaugeFrameCache();

	private BelowHudLayout belowHudPane;

	/**
	 * Set in createGaugeLayout and cleared in onDestroyView, so it is null whenever no view
	 * hierarchy exists.
	 */
	public GaugeSurfaceView gaugeSurface;

	protected RelativeLayout startLayout;

	protected StartButtonView startButton;
	protected GaugeChartView gaugeView;

	protected RelativeLayout infoLayout;
	protected RelativeLayout gaugeLayout;
	protected GlowView glowView;

	// layout widgets
	protected SpeedChartView downloadChart;
	protected SpeedChartView uploadChart;
	protected RelativeLayout downloadProgressLayout;
	protected RelativeLayout uploadProgressLayout;

	protected Button shareButton;
	protected O2TextView speedText;
	protected O2TextView speedUnitText;

	protected SupportImageView pingIcon;
	protected SupportImageView downloadIcon;
	protected SupportImageView uploadIcon;

	protected TextView pingText;
	protected TextView downloadText;
	protected TextView uploadText;
	
	protected O2SpeedText pingSpeedText; // value + unit
	protected O2SpeedText downloadSpeedText; // value + unit
	protected O2SpeedText uploadSpeedText; // value + unit
	
	protected TextView closestServerText;
	protected TextView pingTestText;

	protected AlphaAnimation pulseAnimation;
	protected AlphaAnimation glowAnimation;
	protected AlphaAnimation fadeOutAnimation;
	protected AlphaAnimation slowPulseAnimation;
	protected AlphaAnimation fadeInAnimation;
	protected AlphaAnimation fadeOutShortAnimation;
	protected AlphaAnimation fadeOutLongAnimation;


	/**
	 * Pixel sizes filled in by onCreate; everything built in onCreateView and layoutContent
	 * depends on them, so onCreate must run first.
	 */
	protected int screenWidth;
	protected int startButtonSize;
	protected int gaugeHeight;
	protected int infoHeight;
	protected int downloadBarWidth;
	protected int uploadBarWidth;

	protected int topMarginStart;
	protected int hudTopMargin;
	protected int bottomMargin;

	/**
	 * Whether an ad takes space at the bottom; read by updateHudRoom and passed to
	 * adView.setVisible in layoutContent.
	 */
	protected boolean hasAd = false;
	protected boolean hudVisible = false;
	/**
	 * Written only by updateHudRoom; true when the gauge fits between the start button plus info
	 * row and the bottom margin.
	 */
	protected boolean hasRoomForHud = false;

	/**
	 * Computes hasRoomForHud from the background height minus the ad, minus the space the fixed
	 * elements need. Example: background 1920 px, margins and sizes summing to 609 px gives 1311
	 * px spare, which is at least a 750 px gauge, so the flag becomes true.
	 */
	protected void updateHudRoom()
	{
		int h = SpeedTestApplication.instance.getBackgroundHeight();

		// Only with an ad is its height taken out; adView must be non-null when hasAd is true.
		if(hasAd)
			h -= adView.getAdHeight();

		int roomNeeded = topMarginStart + startButtonSize + infoHeight + bottomMargin;
		int dh = h - roomNeeded;

		// A spare height exactly equal to the gauge height still counts as room.
		if(dh >= gaugeHeight)
		{
			hasRoomForHud = true;
		}
		else
		{
			hasRoomForHud = false;
		}
	}

	/**
	 * Converts layout constants from dp to pixels and builds the animation objects once per
	 * fragment instance; the views built later read these values.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;

		// The start button, gauge and info row heights are 82, 250 and 60 dp before conversion.
		startButtonSize = SpeedTestApplication.dpToPx(82);
		gaugeHeight = SpeedTestApplication.dpToPx(250);
		infoHeight = SpeedTestApplication.dpToPx(60);

		topMarginStart = SpeedTestApplication.dpToPx(46);
		// The gauge row starts below the start button: 46 + 82 + 10 = 138 dp from the top.
		hudTopMargin = topMarginStart + startButtonSize + SpeedTestApplication.dpToPx(10 /*gap*/);

		bottomMargin = SpeedTestApplication.dpToPx(15);

		// Fades from full to 40% opacity in 500 ms, then back, forever, because REVERSE with
		// INFINITE repeats alternates direction each cycle.
		pulseAnimation = new AlphaAnimation(1.0f, 0.4f);
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.setDuration(500);

		// A separate instance with the same settings as pulseAnimation, so each can be started and
		// cancelled on its own view without affecting the other.
		glowAnimation = createGlowAnimation();

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(1000);

		slowPulseAnimation = new AlphaAnimation(1.0f, 0.4f);
		slowPulseAnimation.setRepeatMode(Animation.REVERSE);
		slowPulseAnimation.setRepeatCount(Animation.INFINITE);
		slowPulseAnimation.setDuration(1000);

		// Fade-in and all three fade-outs each run for 1 s.
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(1000);

		fadeOutShortAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutShortAnimation.setDuration(1000);

		fadeOutLongAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutLongAnimation.setDuration(1000);
	}

	/**
	 * The field is cleared before release so that later reads of gaugeSurface see null rather than
	 * a released surface, while release still runs on the captured reference.
	 */
	@Override public void onDestroyView()
	{
		GaugeSurfaceView tempGaugeView = gaugeSurface;
		gaugeSurface = null;
		
		if(tempGaugeView != null)
			tempGaugeView.release();

		super.onDestroyView();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root's own layout_* attributes from the XML are not
		// applied; the fragment's container supplies the placement.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.test, null);
		
		belowHudPane = (BelowHudLayout) rootLayout.findViewById(R.id.belowHudPane);
		buttonPanel = (ButtonPanelView2) rootLayout.findViewById(R.id.buttonPanel);
		controlsLayout = (RelativeLayout) rootLayout.findViewById(R.id.controls);

		closestServerText = (TextView) rootLayout.findViewById(R.id.closestServerText);
		
		pingTestText = (TextView) rootLayout.findViewById(R.id.pingTestText);
		pingTestText.setTextColor(Color.rgb(209, 234, 243));

		// startLayout must be built before createInfoLayout runs, because createInfoLayout hides
		// startLayout and would otherwise touch a null field.
		startLayout = createStartLayout();
		controlsLayout.addView(startLayout);

		// The info row sits topMarginStart from the top, the same top offset the start button
		// height is measured from.
		infoLayout = createInfoLayout();
		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoLayoutParams.topMargin = topMarginStart;
		infoLayout.setLayoutParams(infoLayoutParams);
		controlsLayout.addView(infoLayout);

		// An empty frame given the gauge's size and top offset, kept GONE; layoutContent keeps its
		// top margin equal to the gauge's.
		blankFrameLayout = createBlankFrameLayout();
		RelativeLayout.LayoutParams blankFrameLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		blankFrameLayoutParams.topMargin = hudTopMargin;
		blankFrameLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		blankFrameLayoutParams.height = gaugeHeight;
		blankFrameLayout.setLayoutParams(blankFrameLayoutParams);
		blankFrameLayout.setVisibility(View.GONE);
		controlsLayout.addView(blankFrameLayout);

		// Children added later in a RelativeLayout draw above earlier ones, so the order of
		// addView calls here sets which views overlap which.
		gaugeLayout = createGaugeLayout();
		RelativeLayout.LayoutParams gaugeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gaugeLayoutParams.topMargin = hudTopMargin;
		gaugeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		controlsLayout.addView(gaugeLayout);

		// The pane below the HUD starts at the same offset as the gauge row.
		RelativeLayout.LayoutParams belowLayoutParams = (RelativeLayout.LayoutParams) rootLayout.findViewById(R.id.belowHudPane).getLayoutParams();
		belowLayoutParams.topMargin = hudTopMargin;

		// The glow strip is 49 dp tall and starts hidden without animation; layoutContent places
		// it under the gauge.
		glowView = new GlowView(getActivity());
		glowView.setVisibleAnimated(false, false);
		RelativeLayout.LayoutParams glowViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, SpeedTestApplication.dpToPx(49));
		glowViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		glowView.setLayoutParams(glowViewLayoutParams);
		controlsLayout.addView(glowView);

		// Added after the gauge layout so the chart draws over the gauge surface; its position is
		// set in layoutContent.
		gaugeView = createGaugeChart();
		controlsLayout.addView(gaugeView);

		// The progress bar is pinned to the bottom of controlsLayout, bottomMargin above it.
		progressLayout = createProgressBarLayout();
		RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		progressLayoutParams.bottomMargin = bottomMargin;
		progressLayout.setLayoutParams(progressLayoutParams);
		controlsLayout.addView(progressLayout);

		RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(
				screenWidth, SpeedTestApplication.dpToPx(98));

		adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);


		// The ad background layout from the XML gets a fixed 4 dp bottom margin.
		View adsLayout = rootLayout.findViewById(R.id.adsBackgroundLayout);
		RelativeLayout.LayoutParams adsBackgroundParams = (RelativeLayout.LayoutParams) adsLayout.getLayoutParams();

		adsBackgroundParams.bottomMargin = SpeedTestApplication.dpToPx(4);

		return rootLayout;
	}

	/**
	 * Builds the start button as a stack of images sized to the scaled background bitmap: default
	 * glow, hidden active glow, background, a touch view and the label, in drawing order.
	 */
	private RelativeLayout createStartLayout()
	{
		RelativeLayout layout = new RelativeLayout(getActivity());
		
		Rect bRect = BitmapUtils.getScaledBitmapBounds(getResources(), R.drawable.btn_start_bg);

		RelativeLayout.LayoutParams startCont = new RelativeLayout.LayoutParams(
				bRect.width(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the container horizontally by left margin; for a 1080 px screen and a 400 px
		// bitmap the margin is (1080 - 400) / 2 = 340 px.
		startCont.leftMargin = (screenWidth - bRect.width()) / 2;		
		layout.setLayoutParams(startCont);

		int width = bRect.width();
		
		SupportImageView glowDefaultImageView = new SupportImageView(getActivity());
		glowDefaultImageView.setImageResource(R.drawable.btn_start_glow_default);
		RelativeLayout.LayoutParams glowDefaultParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		glowDefaultImageView.setLayoutParams(glowDefaultParams);
		layout.addView(glowDefaultImageView);
		
		// The active glow starts invisible and is handed to HighlightTouchListener, which receives the
		// only reference to it.
		final SupportImageView glowActiveImageView = new SupportImageView(getActivity());
		glowActiveImageView.setImageResource(R.drawable.btn_start_glow_active);
		RelativeLayout.LayoutParams glowActiveParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		glowActiveImageView.setLayoutParams(glowActiveParams);
		glowActiveImageView.setVisibility(View.INVISIBLE);
		layout.addView(glowActiveImageView);

		SupportImageView buttonBgImageView = new SupportImageView(getActivity());
		buttonBgImageView.setImageResource(R.drawable.btn_start_bg);
		RelativeLayout.LayoutParams buttonBgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonBgImageView.setLayoutParams(buttonBgParams);
		layout.addView(buttonBgImageView);

		// The touch view is 127 dp tall, the same height layoutContent uses when centering
		// startLayout vertically.
		startButton = new StartButtonView(getActivity());
		RelativeLayout.LayoutParams startButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, SpeedTestApplication.dpToPx(127));
		startButton.setLayoutParams(startButtonParams);
		layout.addView(startButton);
		
		// Touches on the button view drive the active glow image through the listener.
		startButton.setOnTouchListener(new HighlightTouchListener(this, glowActiveImageView));

		// The label is as wide as the button bitmap, so its horizontal centering lines it up with
		// the button.
		O2TextView beginText = new O2TextView(getActivity());
		beginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.begin_test_button_textSize));
		beginText.setTextColor(Color.rgb(0x3c, 0x2f, 0xa));
		beginText.setText(R.string.begin_test_lowercase);
		beginText.setFontSpec(new FontSpec(FontFamily.DinNextLTProBold));
		beginText.setGravity(Gravity.CENTER_HORIZONTAL);
		beginText.setShadowLayer(1f, 0, SpeedTestApplication.dpToPx(1), Color.rgb(0xf5, 0xd7, 0x98));
		RelativeLayout.LayoutParams beginButtonParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		beginButtonParams.topMargin = (int) getResources().getDimension(R.dimen.begin_test_button_text_topMargin);
		beginButtonParams.leftMargin = 0;

		beginText.setLayoutParams(beginButtonParams);
		layout.addView(beginText);
		
		return layout;
	}

	/**
	 * A 285 dp tall chart whose top and left offsets are only set in layoutContent.
	 */
	private GaugeChartView createGaugeChart()
	{
		GaugeChartView gaugeChart = new GaugeChartView(getActivity());
		RelativeLayout.LayoutParams gaugeChartParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, SpeedTestApplication.dpToPx(285));
		gaugeChart.setLayoutParams(gaugeChartParams);

		return gaugeChart;
	}

	/**
	 * Inflates the ping/download/upload row, sizes the three columns and adds a mini chart and
	 * mini progress bar to the download and upload columns.
	 */
	private RelativeLayout createInfoLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.speed_test_info, null);

		RelativeLayout pingLayout   = (RelativeLayout) layout.findViewById(R.id.pingLayout);
		RelativeLayout uploadLayout = (RelativeLayout) layout.findViewById(R.id.uploadLayout);
		RelativeLayout downloadLayout = (RelativeLayout) layout.findViewById(R.id.downloadLayout);

		// Each column gets a third of the screen width, but download and upload never go below 120
		// dp; on a 720 px screen a third is 240 px, and if 120 dp converts to more than that, the
		// 120 dp width is used instead.
		int w = getActivity().getResources().getDisplayMetrics().widthPixels / 3;
		pingLayout.getLayoutParams().width = w;

		if ( w < SpeedTestApplication.dpToPx(120) )
		{
			downloadLayout.getLayoutParams().width = SpeedTestApplication.dpToPx(120);
			uploadLayout.getLayoutParams().width = SpeedTestApplication.dpToPx(120);
		}
		else
		{
			downloadLayout.getLayoutParams().width = w;
			uploadLayout.getLayoutParams().width = w;
		}

		pingText = (TextView) layout.findViewById(R.id.ping);
		pingSpeedText = (O2SpeedText) layout.findViewById(R.id.pingSpeed);
		downloadText = (TextView) layout.findViewById(R.id.download);
		uploadText = (TextView) layout.findViewById(R.id.upload);

		pingIcon = (SupportImageView) layout.findViewById(R.id.pingImage);
		pingIcon.setImageResource(R.drawable.ping_ic_ping);
		downloadIcon = (SupportImageView) layout.findViewById(R.id.downloadImage);
		downloadIcon.setImageResource(R.drawable.ping_ic_upload);
		uploadIcon = (SupportImageView) layout.findViewById(R.id.uploadImage);
		uploadIcon.setImageResource(R.drawable.ping_ic_download);
		uploadIcon.setDrawingCacheEnabled(true);

		downloadSpeedText = (O2SpeedText) layout.findViewById(R.id.downloadSpeed);
		uploadSpeedText = (O2SpeedText) layout.findViewById(R.id.uploadSpeed);

		// Both charts are 90 x 25 dp placed 57 dp into their column, below the mini progress bar
		// at 27 dp.
		downloadChart = new SpeedChartView(getActivity());
		downloadChart.setChartHeight(SpeedTestApplication.dpToPx(25));
		RelativeLayout.LayoutParams downloadChartParams = new RelativeLayout.LayoutParams(
				SpeedTestApplication.dpToPx(90), SpeedTestApplication.dpToPx(25));
		downloadChartParams.topMargin = SpeedTestApplication.dpToPx(57);
		downloadChart.setLayoutParams(downloadChartParams);
		downloadChart.setUpdateRate(0.01f);
		downloadLayout.addView(downloadChart);

		uploadChart = new SpeedChartView(getActivity());
		uploadChart.setChartHeight(SpeedTestApplication.dpToPx(25));
		RelativeLayout.LayoutParams uploadChartParams = new RelativeLayout.LayoutParams(
				SpeedTestApplication.dpToPx(90), SpeedTestApplication.dpToPx(25));
		uploadChartParams.topMargin = SpeedTestApplication.dpToPx(57);
		uploadChart.setLayoutParams(uploadChartParams);
		uploadChart.setUpdateRate(0.01f);
		uploadLayout.addView(uploadChart);

		LayoutInflater inflaterProgress = LayoutInflater.from(getActivity());
		downloadProgressLayout = (RelativeLayout) inflaterProgress.inflate(R.layout.progressbar_mini, null);
		RelativeLayout.LayoutParams downloadProgressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		downloadProgressParams.rightMargin = SpeedTestApplication.dpToPx(20);
		downloadProgressParams.topMargin = SpeedTestApplication.dpToPx(27);
		downloadProgressLayout.setLayoutParams(downloadProgressParams);
		downloadProgressLayout.setVisibility(View.VISIBLE);
		downloadLayout.addView(downloadProgressLayout);

		LayoutInflater inflaterUpload = LayoutInflater.from(getActivity());
		uploadProgressLayout = (RelativeLayout) inflaterUpload.inflate(R.layout.progressbar_mini, null);
		RelativeLayout.LayoutParams uploadProgressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		uploadProgressParams.rightMargin = SpeedTestApplication.dpToPx(20);
		uploadProgressParams.topMargin = SpeedTestApplication.dpToPx(27);

		// Hides the start button built earlier in onCreateView; this is why the build order there
		// matters.
		startLayout.setVisibility(View.INVISIBLE);

		uploadProgressLayout.setLayoutParams(uploadProgressParams);
		uploadProgressLayout.setVisibility(View.VISIBLE);
		uploadLayout.addView(uploadProgressLayout);

		shareButton = (Button) layout.findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// narrow screens get an icon-only share button
		if ( dm.widthPixels <= SpeedTestApplication.dpToPx(320) )
		{
			// With no text the button keeps only its icon, so it is narrowed to 31 dp.
			shareButton.setText(null);
			shareButton.setWidth(SpeedTestApplication.dpToPx(31));
		}

		// The click listener receives this fragment; shareResult is the hook for the shared
		// action.
		shareButton.setOnClickListener(new ButtonClickListener(this));

		return layout;
	}

	/**
	 * Sets each icon's left margin so it is centered over its label: margin = (text width - icon
	 * width) / 2, e.g. a 120 px label and 48 px icon give 36 px. Only the ping icon adds the
	 * label's own left margin. Reads icon widths from their layout params, so those widths must be
	 * fixed pixel values, and the new margins take effect at the next layout pass.
	 */
	protected void centerIconsOverText()
	{
		RelativeLayout.LayoutParams pingTextParams = (RelativeLayout.LayoutParams) pingText.getLayoutParams();

		float pingTextWidth = MainActivity.measureTextWidth(pingText.getText().toString(), pingText.getPaint(), pingText.getPaint().getTextSize());
		float image1Width = pingIcon.getLayoutParams().width;
		((RelativeLayout.LayoutParams) pingIcon.getLayoutParams()).leftMargin = pingTextParams.leftMargin+(int)(pingTextWidth - image1Width) / 2;

		float downloadTextWidth = MainActivity.measureTextWidth(downloadText.getText().toString(), downloadText.getPaint(), downloadText.getPaint().getTextSize());
		float image2Width = downloadIcon.getLayoutParams().width;
	    ((RelativeLayout.LayoutParams) downloadIcon.getLayoutParams()).leftMargin = (int)(downloadTextWidth - image2Width) / 2;

		float uploadTextWidth = MainActivity.measureTextWidth(uploadText.getText().toString(), uploadText.getPaint(), uploadText.getPaint().getTextSize());
		float image3Width = uploadIcon.getLayoutParams().width;
		((RelativeLayout.LayoutParams) uploadIcon.getLayoutParams()).leftMargin = (int)(uploadTextWidth - image3Width) / 2;
	}

	/**
	 * Creates the gauge surface at screen width by 280 dp with the shared models, and overlays the
	 * speed value and unit texts inside the same layout.
	 */
	private RelativeLayout createGaugeLayout()
	{
		RelativeLayout layout = new RelativeLayout(getActivity());

		int w = screenWidth;
		int h = SpeedTestApplication.dpToPx(280);

		gaugeSurface = new GaugeSurfaceView(getActivity(), gaugeOpacityModel, speedometerModel, gaugeDataModel, gaugeFrameCache, w, h);

		RelativeLayout.LayoutParams gaugeSurfaceParams = new RelativeLayout.LayoutParams(
				w, h);
		gaugeSurface.setLayoutParams(gaugeSurfaceParams);
		layout.addView(gaugeSurface);

		RelativeLayout.LayoutParams gaugeLayoutParams = new RelativeLayout.LayoutParams(
				w, h);
		layout.setLayoutParams(gaugeLayoutParams);

		// The value text sits 203 dp down the gauge layout and the unit text 235 dp, so the unit
		// appears just under the number.
		speedText = new O2TextView(getActivity());
		speedText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		speedText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		speedText.setFontSpec(new FontSpec(FontFamily.DinNextLTProBold).setBold(true));
		speedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
		speedText.setEllipsize(TextUtils.TruncateAt.END);
		speedText.setText("0");
		RelativeLayout.LayoutParams speedTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		speedTextParams.topMargin = SpeedTestApplication.dpToPx(203);
		speedText.setLayoutParams(speedTextParams);
		layout.addView(speedText);

		speedUnitText = new O2TextView(getActivity());
		speedUnitText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		speedUnitText.setFontSpec(new FontSpec(FontFamily.DinNextLTProLight).setBold(true));
		speedUnitText.setTextColor(Color.rgb(180, 238, 249));
		speedUnitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		speedUnitText.setEllipsize(TextUtils.TruncateAt.END);
		speedUnitText.setText("");
		speedUnitText.setShadowLayer(1f, 0, SpeedTestApplication.dpToPx(1), Color.argb(54, 73, 149, 179));
		RelativeLayout.LayoutParams speedUnitParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		speedUnitParams.topMargin = SpeedTestApplication.dpToPx(235);
		speedUnitText.setLayoutParams(speedUnitParams);
		layout.addView(speedUnitText);

		return layout;
	}

	/**
	 * An empty FrameLayout; its size and position come from onCreateView and layoutContent.
	 */
	private FrameLayout createBlankFrameLayout()
	{
		FrameLayout blankFrameLayout = new FrameLayout(getActivity());
		return blankFrameLayout;
	}

	/**
	 * Recomputes vertical placement after the ad height is known: the gauge is centered in the
	 * spare height, and the chart, glow, ping label and blank frame are then placed relative to
	 * the gauge's new top margin. Needs adView and all views from onCreateView.
	 */
	protected void layoutContent()
	{
		RelativeLayout.LayoutParams controlsLayoutParams = (RelativeLayout.LayoutParams) controlsLayout.getLayoutParams();

		int h = SpeedTestApplication.instance.getBackgroundHeight();

		// The controls area ends above the ad; the ad height is taken from h here whether or not
		// hasAd is set.
		adView.setVisible(hasAd);
		controlsLayoutParams.bottomMargin = adView.getAdHeight();

		h -= adView.getAdHeight();

		int dh = h - (topMarginStart + startButtonSize + infoHeight + bottomMargin);
		RelativeLayout.LayoutParams gaugeLayoutParams = (RelativeLayout.LayoutParams) gaugeLayout.getLayoutParams();
		// Same test as updateHudRoom: if the gauge fits above the info row, it is centered between
		// hudTopMargin and the info row.
		if (dh >= gaugeHeight)
		{
			// Example: h = 1800, hudTopMargin 414, info 180, bottom 45 gives dh = 1161; with a 750
			// px gauge the extra (1161 - 750) / 2 = 205 px is added to hudTopMargin.
			dh = h - (hudTopMargin + infoHeight + bottomMargin);

			if ( (dh - gaugeHeight) / 2 > 0)
				gaugeLayoutParams.topMargin = hudTopMargin + (dh - gaugeHeight) / 2;
			else
				gaugeLayoutParams.topMargin = hudTopMargin;

			// With room, the progress bar follows hudVisible; without room it is always GONE.
			if(hudVisible)
				progressLayout.setVisibility(View.VISIBLE);
			else
				progressLayout.setVisibility(View.GONE);
		}
		else
		{
			progressLayout.setVisibility(View.GONE);

			// Without room the info row is ignored and the gauge is centered in all height below
			// the start button, but only if that shift exceeds 10 dp.
			dh = h - (topMarginStart + startButtonSize);
			if ( (dh - gaugeHeight) / 2 > SpeedTestApplication.dpToPx(10) )
				gaugeLayoutParams.topMargin = hudTopMargin + (dh - gaugeHeight) / 2;
			else
				gaugeLayoutParams.topMargin = hudTopMargin;
		}

		// The chart is assumed 346 dp wide for centering, then nudged 3 dp right; it starts 14 dp
		// above the gauge.
		int chartWidth  = SpeedTestApplication.dpToPx(346);

		RelativeLayout.LayoutParams gaugeViewParams = (RelativeLayout.LayoutParams) gaugeView.getLayoutParams();
		gaugeViewParams.topMargin = gaugeLayoutParams.topMargin - SpeedTestApplication.dpToPx(14);
		gaugeViewParams.leftMargin = (screenWidth - chartWidth) / 2 + SpeedTestApplication.dpToPx(3);

		RelativeLayout.LayoutParams glowViewLayoutParams = (RelativeLayout.LayoutParams) glowView.getLayoutParams();
		// Uses measured heights, which are 0 before the first layout pass, so the glow position is
		// only right once the views have been laid out.
		glowViewLayoutParams.topMargin = gaugeLayoutParams.topMargin + gaugeLayout.getHeight() - glowView.getHeight() + SpeedTestApplication.dpToPx(25);

		RelativeLayout.LayoutParams pingTestTextParams = (RelativeLayout.LayoutParams) pingTestText.getLayoutParams();
		pingTestTextParams.topMargin = gaugeViewParams.topMargin + SpeedTestApplication.dpToPx(102);


		RelativeLayout.LayoutParams blankFrameLayoutParams = (RelativeLayout.LayoutParams) blankFrameLayout.getLayoutParams();
		blankFrameLayoutParams.topMargin = gaugeLayoutParams.topMargin;

		RelativeLayout.LayoutParams startLayoutParams = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
		// The start button container is centered vertically in the full background height,
		// ignoring the ad.
		startLayoutParams.topMargin = (SpeedTestApplication.instance.getBackgroundHeight() - SpeedTestApplication.dpToPx(127))/2;

		// Margins were changed in place on existing params, so a layout pass must be requested for
		// them to apply.
		rootLayout.requestLayout();
	}
	
	/**
	 * Inflates the bottom progress bar and keeps references to its icons, bar views and host text
	 * for setProgressBarFill and cycleHostText.
	 */
	private RelativeLayout createProgressBarLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.progressbar, null);

		clientIcon = (SupportImageView) layout.findViewById(R.id.clientIcon);
		clientIcon.setImageResource(R.drawable.progress_ic_user);
		serverIcon   = (ImageView) layout.findViewById(R.id.serverIcon);
		serverIcon.setImageResource(R.drawable.progress_ic_target);

		progressBarBackground = layout.findViewById(R.id.progressbarBackground);
		progressBar = layout.findViewById(R.id.progressbar);
		hostingText = (TextView) layout.findViewById(R.id.hostingText);

		return layout;
	}

	/**
	 * Fills the bar inside a given layout by shrinking it with a right margin. A fill of -1
	 * collapses it to zero width; otherwise fill runs from 0 (empty) to 1 (full). Layout is
	 * requested only when req is true.
	 */
	protected void setProgressBarLayout(RelativeLayout layout, float fill, boolean req)
	{
		View bg = layout.findViewById(R.id.progressbarBackground);
		View pbar = layout.findViewById(R.id.progressbar);

		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bg.getLayoutParams();
		RelativeLayout.LayoutParams pbarParams = (RelativeLayout.LayoutParams) pbar.getLayoutParams();

		// Caches the background width on first use; before layout getWidth returns 0, so the cache
		// stays 0 and is retried on the next call.
		if ( downloadBarWidth <= 0 ) downloadBarWidth = bg.getWidth();

		if ( fill == -1.0f )
		{
			pbarParams.width = 0;
		} //fill -1 is for initiating
		else
		{
			//we can't just set the height/width to fixed value because we don't know the actual view size on different devices,
			//we have to set layout parameter to WRAP_CONTENT to do auto layout
			pbarParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// Six dp of padding on each side are excluded. Example: 300 px background, 36 px
			// padding gives 264 px; fill 0.25 adds 198 px to the right margin, leaving a 66 px
			// bar.
			float maxWidth = downloadBarWidth - SpeedTestApplication.dpToPx(2*6);

			pbarParams.leftMargin = bgParams.leftMargin;
			pbarParams.rightMargin = bgParams.rightMargin + (int)(maxWidth*(1.0f-fill));

		}

		if ( req ) layout.requestLayout();
	}

	/**
	 * Same fill rule as setProgressBarLayout, applied to the bottom progress bar, with
	 * uploadBarWidth as its cached width.
	 */
	protected void setProgressBarFill(float fill, boolean isReversed, boolean req)
	{
		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) progressBarBackground.getLayoutParams();
		RelativeLayout.LayoutParams pbarParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

		if ( uploadBarWidth <= 0 ) uploadBarWidth = progressBarBackground.getWidth();

		if ( fill == -1.0f )
		{
			pbarParams.width = 0;
		} //fill -1 is for initiating
		else
		{
			//we can't just set the height/width to fixed value because we don't know the actual view size on different devices,
			//we have to set layout parameter to WRAP_CONTENT to do auto layout
			pbarParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			float maxWidth = uploadBarWidth - SpeedTestApplication.dpToPx(2*6);

			// Reversed fills from the right edge by growing the left margin; otherwise it fills
			// from the left by growing the right margin.
			if(isReversed)
			{
				pbarParams.rightMargin = bgParams.rightMargin ;
				pbarParams.leftMargin = bgParams.leftMargin + (int)(maxWidth*(1.0f-fill));
			}
			else
			{
				pbarParams.leftMargin = bgParams.leftMargin ;
				pbarParams.rightMargin = bgParams.rightMargin + (int)(maxWidth*(1.0f-fill));
			}
		}

		//req means request layout, after people set new height/width, call requestLayout to redraw it.
		if ( req ) progressBar.requestLayout();
	}

	/**
	 * After the start press, the info row is shown while the gauge, chart and start button are
	 * hidden but keep their space.
	 */
	protected void onStartButtonReleased()
	{
		infoLayout.setVisibility(View.VISIBLE);

		gaugeView.setVisibility(View.INVISIBLE);
		gaugeLayout.setVisibility(View.INVISIBLE);
		startLayout.setVisibility(View.INVISIBLE);
	}

	protected void hideButtonPanel()
	{
		buttonPanel.setVisibility(View.GONE);
	}

	protected void showButtonPanel()
	{
		// The pane below the HUD is told whether space is tight before the button panel appears.
		belowHudPane.setCompactMode(isCompactMode());
		buttonPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Compact when the gauge does not fit strictly: spare height after the ad dimension and fixed
	 * elements is no more than gaugeHeight. Uses the ad_height resource, not adView, and assumes
	 * an ad is present.
	 */
	protected boolean isCompactMode()
	{
		int h = SpeedTestApplication.instance.getBackgroundHeight() - 
			(getResources().getDimensionPixelSize(R.dimen.ad_height) +
			topMarginStart + startButtonSize + infoHeight + bottomMargin);

		int dh = gaugeHeight - h;
		
		return dh >= 0;
	}

	protected abstract void createAdView();

	/**
	 * State for the host text animation: started flag, current opacity, timings and which text
	 * comes next.
	 */
	boolean hostAnimationStarted = false;

	float hostTextProgress = 0;
	long hostFadeDuration = -1;
	long hostHalfDuration = -1;
	private long hostCycleDelay = -1;
	private boolean hostShown;

	/**
	 * Begins the alternating host text once a server is selected; later calls do nothing because
	 * of the started flag.
	 */
	protected void startHostAnimation()
	{
		Server server = SpeedTestApplication.instance.getEngine().getSelectedServer();
		if ( server == null ) return;

		if ( hostAnimationStarted ) return;

		hostAnimationStarted = true;

		hostFadeDuration = 150;
		hostCycleDelay = 5000;
		// Each text stays for 5000 ms; half of that, 2500 ms, is kept in hostHalfDuration, and
		// each fade lasts 150 ms.
		hostHalfDuration = hostCycleDelay / 2;

		cycleHostText();
	}
	
	/**
	 * Shows one of two texts, fades to its target opacity and schedules the next step. Starting
	 * with hostShown false, the server name fades from 0 to full opacity, then the sponsor line
	 * fades from 1.0 to 0.6, then the name from 0.6 back to 1.0.
	 */
	private void cycleHostText()
	{
		Server server = SpeedTestApplication.instance.getEngine().getSelectedServer();
		if ( server == null ) return;

		if ( !hostShown )
		{
			hostingText.setText(server.getName());
		}
		else
		{
			hostingText.setText(String.format("%s %s",
					SpeedTestApplication.instance.getString(R.string.hosted_by_colon),
					server.getSponsor()));
		}

		// hostTextProgress holds the last target, so each fade starts where the previous one
		// ended.
		float finish = hostShown ? 0.6f : 1.0f;

		Animation a = AlphaAnimations.createAlphaAnimation(hostTextProgress, finish, hostFadeDuration, new FadeAnimationListener(this));
		hostTextProgress = finish;

		// Clears any running fade first so the new one starts from the recorded opacity instead of
		// blending with the old one.
		hostingText.clearAnimation();
		hostingText.startAnimation(a);
		// Schedules FadeStepRunnable after hostCycleDelay (5000 ms, as set in startHostAnimation).
		SpeedTestApplication.getMainHandler().postDelayed(new FadeStepRunnable(this), hostCycleDelay);

		// Flipped after scheduling, so the next call shows the other text.
		hostShown = !hostShown;
	}

	/**
	 * Empty hook for subclasses to reset their own state.
	 */
	protected void onTestReset()
	{

	}

	/**
	 * Called when the share button is clicked; the screen that shows a result shares it.
	 */
	protected void shareResult()
	{
	}
	
	/**
	 * Static so other code can get the same 500 ms, 1.0 to 0.4, endlessly reversing glow without a
	 * fragment instance.
	 */
	public static AlphaAnimation createGlowAnimation()
	{
		AlphaAnimation glowAnimation = new AlphaAnimation(1.0f, 0.4f);
		glowAnimation.setRepeatMode(Animation.REVERSE);
		glowAnimation.setRepeatCount(Animation.INFINITE);
		glowAnimation.setDuration(500);
		return glowAnimation;
	}
}
