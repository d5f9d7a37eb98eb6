/*
 * Builds a two-page screen for past speed-test results: a sortable list under a five-tab header,
 * and a detail page for one result. The two pages sit side by side in a PageContainer, which is
 * layered over a gradient view and a dim view. onCreateView sizes the header tabs from the screen
 * width and passes matching column widths to the results adapter, so each row's cells line up
 * under the header. Touching a tab recolors it, moves the tab glow under it and reports its column
 * through onTabChanged; button clicks go to overridable hooks. Scroll callbacks drive the top and
 * bottom glows, and showResult fills the detail page using the unit read in onResume.
 */
package com.dranenor.speedtest.softfacade.style;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.adapters.OnResultClickListener;
import com.dranenor.speedtest.softfacade.adapters.ResultsCursorAdapter;
import com.dranenor.speedtest.softfacade.fragments.PromptFragment;
import com.dranenor.speedtest.softfacade.fragments.ResultColumn;
import com.dranenor.speedtest.softfacade.fragments.ResultSortModel;
import com.dranenor.speedtest.softfacade.util.CustomTypefaceSpan;
import com.dranenor.speedtest.softfacade.view.GlowStyle;
import com.dranenor.speedtest.softfacade.view.GlowView;
import com.dranenor.speedtest.softfacade.view.PageContainer;
import com.dranenor.speedtest.ui.PingFormatter;
import com.dranenor.speedtest.ui.SpeedFormatter;
import com.dranenor.speedtest.view.FontFamily;
import com.dranenor.speedtest.view.FontSpec;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.SpeedTestResult;
import com.yuelong.wangsuceshi.R;

/**
 * Subclasses must implement onMapClicked and the OnResultClickListener method, which is not
 * implemented in this class. They must also assign resultsAdapter before onCreateView runs.
 * tabSelector is never assigned here, but resetTabMargins reads it, so it must be set before that
 * call.
 */
public abstract class BaseResultsFragment extends PromptFragment implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, OnResultClickListener
{
	// UI ELEMENTS
	protected ListView resultsList;
	protected Button toolsButton;
	protected Button mapButton;
	protected TextView resultsCountText;
	protected TextView noResultsText;
	protected RelativeLayout tabsLayout;
	protected RelativeLayout typeLayout;
	protected TextView typeText;
	protected ImageView typeIcon;
	protected RelativeLayout timeLayout;
	protected TextView timeText;
	protected ImageView timeIcon;
	protected RelativeLayout downloadLayout;
	protected TextView downloadText;
	protected TextView downloadUnitText;
	protected ImageView downloadIcon;
	protected RelativeLayout uploadLayout;
	protected TextView uploadText;
	protected TextView uploadUnitText;
	protected ImageView uploadIcon;
	protected RelativeLayout pingLayout;
	protected TextView pingText;
	protected TextView pingUnitText;
	protected ImageView pingIcon;
    /**
     * Public, unlike most views here. onScroll shows it only while the list has content above the
     * visible rows, and onScrollStateChanged dims or brightens it.
     */
    public GlowView topGlowView;
    public GlowView bottomGlowView;
    /**
     * The single glow under the selected header tab. selectTab resizes and moves it each time a
     * tab is chosen.
     */
    protected GlowView tabGlowView;
	protected Button backButton;
	protected Button shareButton;
	protected Button deleteButton;
	
	// RESULT DETAIL UI ELEMENTS
	protected ImageView resultDetailTypeIcon;
	protected TextView detailDownloadText;
	protected TextView detailDownloadValueText;
	protected TextView detailDownloadUnit;
	protected TextView detailUploadText;
	protected TextView detailUploadValueText;
	protected TextView detailUploadUnit;
	protected TextView detailPingText;
	protected TextView detailPingValueText;
	protected TextView detailPingUnit;
	protected TextView dateText;
	protected TextView serverLocationText;
	protected TextView serverLocationValueText;
	protected TextView clientLocationText;
	protected TextView clientLocationValueText;
	protected TextView internalIpValueText;
	protected TextView externalIpValueText;
	protected TextView resultDetailText;

	
	// OTHER
	protected ResultsCursorAdapter resultsAdapter;
	/**
	 * Read from the application in each onResume. showResult formats speeds with it, so it stays
	 * null until the fragment has resumed once.
	 */
	protected BandwidthUnit units;
	
	/**
	 * Header color for unselected tabs. selectTab resets every tab label and unit label to it
	 * before highlighting one.
	 */
	protected static final int defaultTextColor = Color.rgb(255, 170, 0);
	/**
	 * Highlight color for the selected tab. The detail page's value texts use the same RGB values
	 * written out directly.
	 */
	protected static final int selectedTextColor = Color.rgb(126, 255, 0);
	
	/**
	 * Root view returned by onCreateView. It stacks gradientView, dimView and pageContainer in
	 * that order, so the pages draw above both dim layers.
	 */
	public RelativeLayout contentLayout;
	public View gradientView;
	public View dimView;
	
	/**
	 * Smallest column widths in pixels. They are set at the start of onCreateView and read by
	 * createMainPage, so they must be computed before that call.
	 */
	protected int typeMinWidth;
	protected int timeMinWidth;
	protected int downloadMinWidth;
	protected int uploadMinWidth;
	protected int pingMinWidth;
	
	protected RelativeLayout mainPage;
	protected LinearLayout.LayoutParams mainPageParams;
	protected RelativeLayout detailPage;
	protected LinearLayout.LayoutParams detailPageParams;
	public PageContainer pageContainer;
	/**
	 * Display width in pixels. Each page gets exactly this width, and createMainPage shares out
	 * what the tabs' minimums leave of it.
	 */
	public int screenWidth;
	/**
	 * Holds the current sort order. resetTabMargins reads its column to decide which tab to
	 * highlight.
	 */
	public ResultSortModel tabSelector;
	
	
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }
    
    /**
     * Called when the back button of the detail page is clicked.
     */
    protected  void onBackClicked() {
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Converted from dp on every view creation. These must come before createMainPage, which
		// subtracts them from screenWidth when sizing the tabs.
		typeMinWidth = SpeedTestApplication.dpToPx(30);
		timeMinWidth = SpeedTestApplication.dpToPx(30);
		downloadMinWidth = SpeedTestApplication.dpToPx(60);
		uploadMinWidth = SpeedTestApplication.dpToPx(48);
		pingMinWidth = SpeedTestApplication.dpToPx(50);
		
		pageContainer = new PageContainer(getActivity());
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// The main page is added first, at full screen width and full container height.
		mainPage = (RelativeLayout)createMainPage();
		mainPageParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mainPage.setLayoutParams(mainPageParams);
		pageContainer.addView(mainPage);
		
		// The detail page is added second with the same width but wrap-content height.
		detailPage = (RelativeLayout)createDetailPage();
		detailPageParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		detailPage.setLayoutParams(detailPageParams);
		// The detail page's right margin equals the screen width, which adds one screen width of
		// space after it in the container's layout.
		detailPageParams.rightMargin = screenWidth;
		pageContainer.addView(detailPage);

		contentLayout = new RelativeLayout(getActivity());
		
		gradientView = new View(getActivity());
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x00000000, 0x7A000000}); 
		// The gradient takes 49% of getBackgroundHeight and dimView fills the rest beneath it. For a
		// value of 800 that is 392 for the gradient, then 408 for dimView with a top margin of
		// 392.
		int gradientHeight = (int)(SpeedTestApplication.instance.getBackgroundHeight() * 0.49);
		gradientView.setBackgroundDrawable(gradient);
		gradientView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gradientHeight));
		// Both dim layers start invisible, and nothing in this class makes them visible.
		gradientView.setVisibility(View.INVISIBLE);
		
		dimView = new View(getActivity());
		// This is the same color as the gradient's bottom end, so the two layers meet without a
		// visible step.
		dimView.setBackgroundColor(0x7A000000);
		RelativeLayout.LayoutParams dimViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SpeedTestApplication.instance.getBackgroundHeight() - gradientHeight);
		dimViewParams.topMargin = gradientHeight;
		dimView.setLayoutParams(dimViewParams);
		dimView.setVisibility(View.INVISIBLE);
		
		contentLayout.addView(gradientView);
		contentLayout.addView(dimView);
		// Added last so that both pages draw above the gradient and the dim layer.
		contentLayout.addView(pageContainer);
		
		
		return contentLayout;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Re-read on every resume, so a unit changed elsewhere shows up in the header labels and
        // in later showResult calls.
        units = SpeedTestApplication.instance.getSpeedUnit();
        SpeedFormatter speedFormatter = new SpeedFormatter(getResources());
        downloadUnitText.setText(speedFormatter.getUnitLabel(units));
        uploadUnitText.setText(speedFormatter.getUnitLabel(units));
	}
	
	private View createMainPage()
	{
		// Inflated without a parent, so the root's layout params are whatever onCreateView sets
		// right after this returns.
		View result = LayoutInflater
				.from(getActivity())
				.inflate(R.layout.results2, null);
		
        // FIND THE COMPONENTS IN THE LAYOUT
        resultsCountText = (TextView)result.findViewById(R.id.resultsCoutText);
        noResultsText = (TextView)result.findViewById(R.id.noResultsText);
        
        toolsButton = (Button)result.findViewById(R.id.toolsButton);
        toolsButton.setOnClickListener(this);
        
        tabsLayout = (RelativeLayout)result.findViewById(R.id.tabsLayout);
        
        // Free width is the screen minus 40dp of side space, the five minimums and four 1dp gaps.
        // If dpToPx maps 1dp to 1px on a 480px screen: 480 - 40 - 218 - 4 = 218. That gives 43 per
        // tab, leaving 218 - 215 = 3 spare.
        int dynamicTalWidth = screenWidth - SpeedTestApplication.dpToPx(40) - typeMinWidth - timeMinWidth - downloadMinWidth - uploadMinWidth - pingMinWidth - (4 * SpeedTestApplication.dpToPx(1));
        int dynamicWidthPerTab = dynamicTalWidth / 5;
        int excessWidth = dynamicTalWidth - (dynamicWidthPerTab * 5);
        // On a narrow screen the free width goes negative. Java division truncates toward zero, so
        // -7 / 5 = -1 and the remainder is -7 - (-5) = -2, which is clamped to 0. The negative
        // share still shrinks every tab below its minimum.
        excessWidth = excessWidth < 0 ? 0 : excessWidth;
        
        // SET THE TYPE LAYOUT'S SIZE AND POSITION
        typeLayout = (RelativeLayout)result.findViewById(R.id.typeLayout);        
        // Every tab gets its minimum plus the same share; in the example the type tab is 30 + 43 =
        // 73. The tabs are placed by explicit left margins starting 20dp in, not by relative
        // layout rules.
        typeLayout.getLayoutParams().width = typeMinWidth + dynamicWidthPerTab;
        typeLayout.setOnTouchListener(this);
        setLeftMargin(typeLayout, SpeedTestApplication.dpToPx(20));
        
        // SET THE TYPE TEXT LAYOUT'S SIZE AND POSITION
        typeText = (TextView)result.findViewById(R.id.typeText);
        typeText.setTextColor(defaultTextColor);
        typeText.getLayoutParams().width = typeLayout.getLayoutParams().width;
        // The label takes its tab's width and left margin, so it spans the same horizontal range
        // as the tab.
        setLeftMargin(typeText, SpeedTestApplication.dpToPx(20));

        // SET THE TYPE ICON POSITION
        typeIcon = (ImageView)result.findViewById(R.id.typeIcon);
        // Centres a 30dp icon inside the tab. With a 73px tab and a 30px icon the margin is (73 -
        // 30) / 2 = 21.
        int typeIconMargin = (typeLayout.getLayoutParams().width - SpeedTestApplication.dpToPx(30)) / 2;
        setLeftMargin(typeIcon, typeIconMargin);
        
        // SET THE TIME LAYOUT'S SIZE AND POSITION
        timeLayout = (RelativeLayout)result.findViewById(R.id.timeLayout);
        timeLayout.getLayoutParams().width = timeMinWidth + dynamicWidthPerTab;
        timeLayout.setOnTouchListener(this);
        // Each tab starts after the 20dp lead-in, every earlier tab's width and one 1dp gap per
        // earlier tab. With the example widths, time starts at 20 + 73 + 1 = 94.
        int timeMargin = SpeedTestApplication.dpToPx(20) + typeLayout.getLayoutParams().width + SpeedTestApplication.dpToPx(1);
        setLeftMargin(timeLayout, timeMargin);
        
        // SET THE TIME TEXT LAYOUT'S SIZE AND POSITION
        timeText = (TextView)result.findViewById(R.id.timeText);
        timeText.setTextColor(defaultTextColor);
        timeText.getLayoutParams().width = timeLayout.getLayoutParams().width;
        setLeftMargin(timeText, timeMargin);
        
        // SET THE TIME ICON POSITION
        timeIcon = (ImageView)result.findViewById(R.id.timeIcon);
        int timeIconMargin = (timeLayout.getLayoutParams().width - SpeedTestApplication.dpToPx(30)) / 2;
        setLeftMargin(timeIcon, timeIconMargin);
        
        // SET THE DOWNLOAD LAYOUT'S SIZE AND POSITION
        downloadLayout = (RelativeLayout)result.findViewById(R.id.downloadLayout);
        downloadLayout.getLayoutParams().width = downloadMinWidth + dynamicWidthPerTab;
        downloadLayout.setOnTouchListener(this);
        int downloadMargin = SpeedTestApplication.dpToPx(20) + typeLayout.getLayoutParams().width + timeLayout.getLayoutParams().width + (SpeedTestApplication.dpToPx(1) * 2);
        setLeftMargin(downloadLayout, downloadMargin);
        
        // SET THE DOWNLOAD TEXT'S SIZE AND POSITION
        downloadText = (TextView)result.findViewById(R.id.downloadText);
        downloadText.setTextColor(defaultTextColor);
        downloadText.getLayoutParams().width = downloadLayout.getLayoutParams().width;
        setLeftMargin(downloadText, downloadMargin);
        
        // SET THE DOWNLOAD ICON POSITION
        downloadIcon = (ImageView)result.findViewById(R.id.downloadIcon);
        // Download, upload and ping centre a 60dp icon instead of a 30dp one. For a 103px download
        // tab that gives (103 - 60) / 2 = 21.
        int downloadIconMargin = (downloadLayout.getLayoutParams().width - SpeedTestApplication.dpToPx(60)) / 2;
        setLeftMargin(downloadIcon, downloadIconMargin);

        // SET THE DOWNLOAD UNIT TEXT POSITION
        downloadUnitText = (TextView)result.findViewById(R.id.downloadUnitText);
        downloadUnitText.setTextColor(defaultTextColor);
        // The unit label sits 26dp right of the icon's left margin, so it follows the icon
        // wherever centring placed it. Ping uses 25dp instead.
        setLeftMargin(downloadUnitText, getLeftMargin(downloadIcon) + SpeedTestApplication.dpToPx(26));
        
        // SET THE UPLOAD LAYOUT'S SIZE AND POSTION
        uploadLayout = (RelativeLayout)result.findViewById(R.id.uploadLayout);
        uploadLayout.getLayoutParams().width = uploadMinWidth + dynamicWidthPerTab;
        uploadLayout.setOnTouchListener(this);
        int uploadMargin = SpeedTestApplication.dpToPx(20) + typeLayout.getLayoutParams().width + timeLayout.getLayoutParams().width + downloadLayout.getLayoutParams().width + (SpeedTestApplication.dpToPx(1) * 3);
        setLeftMargin(uploadLayout, uploadMargin);
        
        // SET THE UPLOAD TEXT'S SIZE AND POSITION
        uploadText = (TextView)result.findViewById(R.id.uploadText);
        uploadText.setTextColor(defaultTextColor);
        uploadText.getLayoutParams().width = uploadLayout.getLayoutParams().width;
        setLeftMargin(uploadText, uploadMargin);
        
        // SET THE UPLOAD ICON POSITION
        uploadIcon = (ImageView)result.findViewById(R.id.uploadIcon);
        int uploadIconMargin = (uploadLayout.getLayoutParams().width - SpeedTestApplication.dpToPx(60)) / 2;
        setLeftMargin(uploadIcon, uploadIconMargin);
        
        // SET THE UPLOAD UNIT TEXT POSITION
        uploadUnitText = (TextView)result.findViewById(R.id.uploadUnitText);
        uploadUnitText.setTextColor(defaultTextColor);
        setLeftMargin(uploadUnitText, getLeftMargin(uploadIcon) + SpeedTestApplication.dpToPx(26));

        // SET THE PING LAYOUT'S SIZE AND POSTION
        pingLayout = (RelativeLayout)result.findViewById(R.id.pingLayout);
        // Only ping takes the leftover pixels, so the row fills the screen exactly. In the example
        // the tabs are 73 + 73 + 103 + 91 + 96, plus 4 for the gaps and 40 for the sides, which is
        // 480.
        pingLayout.getLayoutParams().width = pingMinWidth + dynamicWidthPerTab + excessWidth;
        pingLayout.setOnTouchListener(this);
        
        int pingMargin = SpeedTestApplication.dpToPx(20) + typeLayout.getLayoutParams().width + timeLayout.getLayoutParams().width + downloadLayout.getLayoutParams().width + uploadLayout.getLayoutParams().width + (SpeedTestApplication.dpToPx(1) * 4);
        setLeftMargin(pingLayout, pingMargin);
        
        // SET THE PING TEXT'S SIZE AND POSITION
        pingText = (TextView)result.findViewById(R.id.pingText);
        pingText.setTextColor(defaultTextColor);
        pingText.getLayoutParams().width = pingLayout.getLayoutParams().width;
        setLeftMargin(pingText, pingMargin);
        
        // SET THE PING ICON POSITION
        pingIcon = (ImageView)result.findViewById(R.id.pingIcon);
        int pingIconMargin = (pingLayout.getLayoutParams().width - SpeedTestApplication.dpToPx(60)) / 2;
        setLeftMargin(pingIcon, pingIconMargin);
        
        // SET THE PING UNIT TEXT POSITION
        pingUnitText = (TextView)result.findViewById(R.id.pingUnitText);
        pingUnitText.setTextColor(defaultTextColor);
        setLeftMargin(pingUnitText, getLeftMargin(pingIcon) + SpeedTestApplication.dpToPx(25));
        
        // INITIALIZE TOP GLOW VIEW
        topGlowView = (GlowView)result.findViewById(R.id.topGlowView);
        // Top and bottom glows share a duration of 250 and span the full screen width. The bottom
        // glow uses the rotated bitmap set.
        topGlowView.setDuration(250L);
        topGlowView.loadBitmaps(GlowStyle.list);
        topGlowView.setGlowWidth(SpeedTestApplication.instance.getScreenWidth());
        
        // INITIALIZE BOTTOM GLOW VIEW
        bottomGlowView = (GlowView)result.findViewById(R.id.bottomGlowView);
        bottomGlowView.setDuration(250L);
        bottomGlowView.loadBitmaps(GlowStyle.listRotated);
        bottomGlowView.setGlowWidth(SpeedTestApplication.instance.getScreenWidth());
        
        // --- MAIN RIGHT PANE --- INSTANTIATE THE LIST
        resultsList = (ListView)result.findViewById(R.id.resultsList);
        resultsList.setAdapter(resultsAdapter);
        // Over-scroll effects are turned off. The top and bottom glow views give the edge feedback
        // instead, driven by this fragment's scroll callbacks.
        ViewCompat.setOverScrollMode(resultsList, View.OVER_SCROLL_NEVER);
        resultsList.setOnScrollListener(this);
        // resultsAdapter must be non-null here or this call throws. Each column width adds the 1dp
        // gap that follows its tab, so row cells start where the header tabs do.
        resultsAdapter.setColumnWidths(new int[] {typeLayout.getLayoutParams().width + SpeedTestApplication.dpToPx(1), timeLayout.getLayoutParams().width + SpeedTestApplication.dpToPx(1), downloadLayout.getLayoutParams().width + SpeedTestApplication.dpToPx(1), uploadLayout.getLayoutParams().width + SpeedTestApplication.dpToPx(1), pingLayout.getLayoutParams().width + SpeedTestApplication.dpToPx(1)});
        // Row clicks come back to this fragment as an OnResultClickListener.
        resultsAdapter.setOnResultClickListener(this);
        
        tabGlowView = (GlowView)result.findViewById(R.id.tabGlowView);
        tabGlowView.loadBitmaps(GlowStyle.tab);
        tabGlowView.setDuration(250L);
               
        // extra bottom margin for the list on ldpi screens
        if (getResources().getDisplayMetrics().density == 0.75)
        {
        	ViewGroup.MarginLayoutParams resultsListParams = (ViewGroup.MarginLayoutParams)resultsList.getLayoutParams();
        	// Adds 2 raw pixels, not dp, to the layout's own bottom margin. 0.75 is exactly
        	// representable, so a density of exactly 0.75 compares equal.
        	resultsListParams.bottomMargin += 2;
        }
        
		return result;
	}

	private View createDetailPage()
	{
		View result = LayoutInflater.from(getActivity()).inflate(R.layout.result_detail, null);
		
        // --- DETAIL LEFT PANE ---
        resultDetailText = (TextView)result.findViewById(R.id.resultDetailText);
        backButton = (Button)result.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        resultDetailTypeIcon = (ImageView)result.findViewById(R.id.resultDetailTypeIcon);
        // These ids reuse names from the main layout. The lookups run on the detail view just
        // inflated, so they resolve to that page's views.
        detailDownloadText = (TextView)result.findViewById(R.id.downloadText);
        detailDownloadValueText = (TextView)result.findViewById(R.id.downloadValueText);
        detailDownloadValueText.setTextColor(Color.rgb(126, 255, 0));
        detailDownloadUnit = (TextView)result.findViewById(R.id.downloadSpeedUnit);
        detailDownloadUnit.setTextColor(Color.rgb(126, 255, 0));
        detailUploadText = (TextView)result.findViewById(R.id.uploadText);
        detailUploadValueText = (TextView)result.findViewById(R.id.uploadValueText);
        detailUploadValueText.setTextColor(Color.rgb(126, 255, 0));
        detailUploadUnit = (TextView)result.findViewById(R.id.uploadSpeedUnit);
        detailUploadUnit.setTextColor(Color.rgb(126, 255, 0));
        detailPingText = (TextView)result.findViewById(R.id.pingText);
        detailPingValueText = (TextView)result.findViewById(R.id.pingValueText);
        detailPingValueText.setTextColor(Color.rgb(126, 255, 0));
        detailPingUnit = (TextView)result.findViewById(R.id.pingSpeedUnit);
        detailPingUnit.setTextColor(Color.rgb(126, 255, 0));
        dateText = (TextView)result.findViewById(R.id.dateText);
        dateText.setTextColor(Color.rgb(255, 255, 255));
        serverLocationText = (TextView)result.findViewById(R.id.serverLocationText);
        serverLocationText.setTextColor(Color.rgb(255, 255, 255));
        serverLocationValueText = (TextView)result.findViewById(R.id.serverLocationValueText);
        serverLocationValueText.setTextColor(Color.rgb(126, 255, 0));
        clientLocationText = (TextView)result.findViewById(R.id.clientLocationText);
        clientLocationText.setTextColor(Color.rgb(255, 255, 255));
        clientLocationValueText = (TextView)result.findViewById(R.id.clientLocationValueText);
        clientLocationValueText.setTextColor(Color.rgb(126, 255, 0));
        TextView detailExternalIpText = (TextView)result.findViewById(R.id.externalIpText);
        detailExternalIpText.setTextColor(Color.rgb(255, 255, 255));
        TextView detailInternalIpText = (TextView)result.findViewById(R.id.internalIpText);
        detailInternalIpText.setTextColor(Color.rgb(255, 255, 255));
        internalIpValueText = (TextView)result.findViewById(R.id.internalIpValueText);
        internalIpValueText.setTextColor(Color.rgb(255, 255, 255));
        // Both IP fields show a fixed pattern until showResult writes a result's addresses into
        // them.
        internalIpValueText.setText("000.000.000.000");
        externalIpValueText = (TextView)result.findViewById(R.id.externalIpValueText);
        externalIpValueText.setTextColor(Color.rgb(255, 255, 255));
        externalIpValueText.setText("000.000.000.000");
        
        
        // SET THE BUTTON ON CLICK LISTENERS
        shareButton = (Button)result.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
        deleteButton = (Button)result.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        mapButton = (Button)result.findViewById(R.id.mapButton);
        mapButton.setOnClickListener(this);
        
		return result;
	}
	
	/**
	 * Casting to MarginLayoutParams covers both RelativeLayout and LinearLayout params. A view
	 * whose params lack margins would throw ClassCastException.
	 */
	private int getLeftMargin(View view)
	{
		// depending on view, RelativeLayout.LayoutParams or LinearLayout.LayoutParams is returned
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		return params.leftMargin;
	}
	
	/**
	 * Writes the params in place without requesting layout. That works here because the views are
	 * changed before their first layout pass.
	 */
	private void setLeftMargin(View view, int margin)
	{
		// depending on view, RelativeLayout.LayoutParams or LinearLayout.LayoutParams passed
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.leftMargin = margin;
	}
	
    public void resetTabMargins()
    {
    	// Restores the highlight and glow for the saved sort column, passing animate false so
    	// onTabChanged is not called. A column outside the five cases leaves the tabs as they are.
    	ResultColumn selectedColumn = tabSelector.getSortOrder().getColumn();
    	switch (selectedColumn)
    	{
    		case Type:
		        selectTab(typeLayout, false);
		        break;
			case Time:
		        selectTab(timeLayout, false);
		        break;
			case Download:
		        selectTab(downloadLayout, false);
		        break;
			case Upload:
		        selectTab(uploadLayout, false);
		        break;
			case Ping:
		        selectTab(pingLayout, false);
		        break;
			default:
				break;
    	}
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// check actions
        switch (event.getAction())
        {
        	case MotionEvent.ACTION_DOWN: 
    	    	// Only ACTION_DOWN selects a tab. Returning true for every action consumes the
    	    	// whole touch sequence on the tab layouts.
    	    	selectTab(v, true);
        		break;
        	default:
        		break;
        }
   
        return true;
	}
	
    private void selectTab(View view, boolean animate)
    {
    	// UNSELECT ALL TABS
    	typeText.setTextColor(defaultTextColor);
    	typeIcon.setImageResource(R.drawable.results_tabbar_ic_type_default);
    	timeText.setTextColor(defaultTextColor);
    	timeIcon.setImageResource(R.drawable.results_tabbar_ic_time_default);
    	downloadText.setTextColor(defaultTextColor);
    	downloadIcon.setImageResource(R.drawable.results_tabbar_ic_download_default);
    	downloadUnitText.setTextColor(defaultTextColor);
    	uploadText.setTextColor(defaultTextColor);
    	uploadIcon.setImageResource(R.drawable.results_tabbar_ic_upload_default);
    	uploadUnitText.setTextColor(defaultTextColor);
    	pingText.setTextColor(defaultTextColor);
    	pingIcon.setImageResource(R.drawable.results_tabbar_ic_ping_default);
    	pingUnitText.setTextColor(defaultTextColor);
    	
    	// SELECT THE TOUCHED TAB
    	RelativeLayout selectedLayout = null;
    	ResultColumn column = null;
    	if (view == typeLayout)
    	{
    		selectedLayout = typeLayout;
    		column = ResultColumn.Type;
    		typeText.setTextColor(selectedTextColor);
        	typeIcon.setImageResource(R.drawable.results_tabbar_ic_type_active);
    	}
    	else if (view == timeLayout)
    	{
    		selectedLayout = timeLayout;
    		column = ResultColumn.Time;
    		timeText.setTextColor(selectedTextColor);
        	timeIcon.setImageResource(R.drawable.results_tabbar_ic_time_active);
    	}
    	else if (view == downloadLayout)
    	{
    		selectedLayout = downloadLayout;
    		column = ResultColumn.Download;
    		downloadText.setTextColor(selectedTextColor);
        	downloadIcon.setImageResource(R.drawable.results_tabbar_ic_download_active);
        	downloadUnitText.setTextColor(selectedTextColor);
    	}
    	else if (view == uploadLayout)
    	{
    		selectedLayout = uploadLayout;
    		column = ResultColumn.Upload;
    		uploadText.setTextColor(selectedTextColor);
        	uploadIcon.setImageResource(R.drawable.results_tabbar_ic_upload_active);
        	uploadUnitText.setTextColor(selectedTextColor);
    	}
    	else if (view == pingLayout)
    	{
    		selectedLayout = pingLayout;
    		column = ResultColumn.Ping;
    		pingText.setTextColor(selectedTextColor);
        	pingIcon.setImageResource(R.drawable.results_tabbar_ic_ping_active);
        	pingUnitText.setTextColor(selectedTextColor);
    	}

    	// hide GlowView, then move and change size, and then show back with new data
    	boolean visible = true;
    	// visible is always true. The glow is first hidden by passing false twice, then resized
    	// and moved, then shown by passing true twice. If view matched no tab, it stays hidden.
    	tabGlowView.setVisibleAnimated(!visible, !visible);
    	if (selectedLayout != null)
    	{
    		// The glow is 40dp wider than the tab and starts 20dp left of it, overhanging 20dp on
    		// each side. For the type tab at margin 20 with width 73, that gives offset 0 and
    		// width 113.
    		int glowWidth = SpeedTestApplication.dpToPx(40) + selectedLayout.getLayoutParams().width;
    		tabGlowView.setGlowWidth(glowWidth);
    		int marginLeft = getLeftMargin(selectedLayout);
    		tabGlowView.setGlowLeftOffset(marginLeft - SpeedTestApplication.dpToPx(20));
    		tabGlowView.setVisibleAnimated(visible, visible);
    	}
    	
    	
    	// Fires only for touches, never from resetTabMargins, and only when a tab was matched.
    	if (animate && column != null)
    		onTabChanged(column);
    }
	
    /**
     * Empty hook that receives the touched column; subclasses override it to react to the choice.
     */
    protected void onTabChanged(ResultColumn column) {}
    
	/**
	 * Buttons are matched by identity across both pages. Each dispatches to its own hook, and any
	 * other view is ignored.
	 */
	@Override
	public void onClick(View v)
	{
		// check for actions
		if (v == mapButton)
			onMapClicked();
		else if (v == shareButton)
			onShareClicked();
		else if (v == deleteButton)
			onDeleteClicked();
		else if (v == backButton)
			onBackClicked();
		else if (v == toolsButton)
			onToolsClicked();
	}
	
	protected void onToolsClicked() {}

	/**
	 * The only abstract hook. The other click hooks default to doing nothing.
	 */
	protected abstract void onMapClicked();
	protected void onShareClicked() {}
	protected void onDeleteClicked() {}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Idle dims both glows and a finger drag brightens them. A fling falls to default and
		// keeps the brightness the drag left.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				topGlowView.dim();
				bottomGlowView.dim();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				topGlowView.brighten();
				bottomGlowView.brighten();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		AbsListView list = (AbsListView)view;
		boolean visible = true;
		boolean animate = true;
		// canScrollVertically with -1 checks for content above and with 1 for content below. Each
		// glow is shown only while more rows lie past its edge and hidden otherwise, animated both
		// ways.
		if (ViewCompat.canScrollVertically(list, -1))
			topGlowView.setVisibleAnimated(visible, animate);
		else
			topGlowView.setVisibleAnimated(!visible, animate);			
		if (ViewCompat.canScrollVertically(list, 1))
			bottomGlowView.setVisibleAnimated(visible, animate);
		else
			bottomGlowView.setVisibleAnimated(!visible, animate);
	}
    
    public void showResult(SpeedTestResult result)
    {
    	SpeedTestResult testResult = result;
    	
    	// Only Wifi gets the Wi-Fi icon; every other connection type shows the cellular icon.
    	switch (testResult.getConnectionType())
    	{
    		case Wifi:
    			resultDetailTypeIcon.setImageResource(R.drawable.result_ic_wifi);
    			break;
    			
    		default:
    			resultDetailTypeIcon.setImageResource(R.drawable.result_ic_cell);
    			break;
    	}
    	
    	// Speeds use the unit from the last onResume, and units is null until then. Ping goes
    	// through its own formatter and keeps the unit text from the layout.
    	SpeedFormatter speedFmt = new SpeedFormatter(getResources());
		PingFormatter pingFmt = new PingFormatter();
    	detailDownloadValueText.setText(speedFmt.formatSpeed(testResult.getDownload(), units));
    	detailDownloadUnit.setText(speedFmt.getUnitLabel(units));
    	detailUploadValueText.setText(speedFmt.formatSpeed(testResult.getUpload(), units));
    	detailUploadUnit.setText(speedFmt.getUnitLabel(units));
    	detailPingValueText.setText(pingFmt.format(testResult.getLatency()));
    	
    	// The date part keeps its trailing " - " so the span boundary falls after it. If dateDate
    	// is 14 characters and timeDate is 5, the medium-weight, 22dp, white spans cover 0–14. The
    	// light-weight, 19dp, pale-blue spans cover 14–19.
    	String dateDate = DateFormat.getMediumDateFormat(getActivity()).format(testResult.getDate()) + " - ";
    	// The time format comes from the adapter, so the detail page shows times the same way the
    	// list rows do.
    	String timeDate = resultsAdapter.getDateFormat().format(testResult.getDate());
    	SpannableString resultDate = new SpannableString(dateDate + timeDate);
    	resultDate.setSpan(new CustomTypefaceSpan(getActivity(), new FontSpec(FontFamily.DinNextLTProMedium)), 0, dateDate.length(), 0);
    	resultDate.setSpan(new CustomTypefaceSpan(getActivity(), new FontSpec(FontFamily.DinNextLTProLight)), dateDate.length(), dateDate.length() + timeDate.length(), 0); 				
    	resultDate.setSpan((Object)(new AbsoluteSizeSpan(SpeedTestApplication.dpToPx(22))), 0, dateDate.length(), 0);
    	resultDate.setSpan((Object)(new AbsoluteSizeSpan(SpeedTestApplication.dpToPx(19))), dateDate.length(), dateDate.length() + timeDate.length(), 0);
    	resultDate.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 0, dateDate.length(), 0);
    	resultDate.setSpan(new ForegroundColorSpan(Color.rgb(209, 234, 243)), dateDate.length(), dateDate.length() + timeDate.length(), 0);
    	
    	dateText.setText(resultDate);
    	
    	serverLocationValueText.setText(testResult.getServerName());
    	// Latitude and longitude are each printed to three decimals through formatValue, each
    	// after its localized abbreviation label.
    	clientLocationValueText.setText(String.format("%s: %s - %s: %s", this.getResources().getString(R.string.result_latitude_abbreviation), formatValue(testResult.getLatitude()), this.getResources().getString(R.string.result_longitude_abbreviation), formatValue(testResult.getLongitude())));
    	internalIpValueText.setText(testResult.getInternalIp());
    	externalIpValueText.setText(testResult.getExternalIp());
    }
    
    public static String formatValue(double value)
    {
        // Uses the default locale and half-up rounding, so 12.34567 becomes 12.346, or 12,346
        // where the locale uses a decimal comma.
        return String.format("%.3f", value);
    }
}
