/*
 * Settings fragment that holds two pages in a PageContainer: a tools page (speed unit tabs,
 * current server, Auto Select and Change Server tiles, IP info) and a server list page slid in on
 * demand. onCreateView builds the views and onResume fills them, then posts InitialStateRunnable
 * to replay the saved unit and selection mode. Tile releases and list clicks change selectionMode,
 * call the speed-test engine and keep the colour and glow highlights in step. The engine calls
 * back through perform from onCreate until onDestroy. Slide, fade and unit changes are posted to
 * the main handler.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranenor.delegates.Action;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.ActivityScreenBinder;
import com.dranenor.speedtest.app.AppVersionInfo;
import com.dranenor.speedtest.app.BackHandler;
import com.dranenor.speedtest.softfacade.MainActivity;
import com.dranenor.speedtest.softfacade.adapters.OnServerClickListener;
import com.dranenor.speedtest.softfacade.adapters.ServerListAdapter;
import com.dranenor.speedtest.softfacade.view.GlowStyle;
import com.dranenor.speedtest.softfacade.view.GlowView;
import com.dranenor.speedtest.softfacade.view.PageContainer;
import com.dranenor.speedtest.view.FontFamily;
import com.dranenor.speedtest.view.FontSpec;
import com.dranenor.speedtest.view.O2TextView;
import com.dranenor.speedtestengine.Server;
import com.dranenor.speedtestengine.SettingsStore;
import com.yuelong.wangsuceshi.R;

/**
 * Acts as its own click, touch, scroll, engine, back and server-click handler, so each callback
 * tells its sources apart by comparing the view with its fields.
 */
public class ServerSelectionFragment extends PromptFragment implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, Action, BackHandler, OnServerClickListener {
    protected PageContainer pageContainer;
    protected GlowView tabGlow;
    protected GlowView currentServerGlow;
    protected RelativeLayout rootLayout;
    protected View shadowTop;
    protected View shadowBottom;
    /**
     * Set true by SlideInServersRunnable; handleBack closes the list only while this is true.
     */
    boolean serversShown = false;
    private ListView serversList;
    private TextView currentVersionText;
    private GlowView topGlowView;
    private GlowView bottomGlowView;
    private ServerListAdapter serverListAdapter;
    private TextView internalIpValue;
    private TextView externalIpValue;
    private TextView cityText;
    private TextView providerText;
    private ImageView changeServerIcon;
    private ImageView autoSelectIcon;
    private ImageView favoriteServerIcon;
    private TextView changeServerText;
    private TextView autoSelectText;
    private TextView kbpsText;
    private TextView mbpsText;
    private TextView kbsText;
    private RelativeLayout currentServerInfoLayout;
    private RelativeLayout changeServerLayout;
    private RelativeLayout autoSelectLayout;
    RelativeLayout mbpsLayout;
    RelativeLayout kbsLayout;
    /**
     * Which of the three server tiles counts as chosen. onCreate sets it, tile releases and list
     * clicks change it, and InitialStateRunnable replays it.
     */
    ServerSelectionAction selectionMode;
    private RelativeLayout kbpsLayout;
    private TapToggleListener versionTextUpdater;
    private RelativeLayout currentServerLayout;
    private LinearLayout unitLayout;
    O2TextView currentServerText;
    /**
     * Half-transparent black used as the unselected tile background; the glow helpers switch a
     * chosen tile to opaque black.
     */
    private static final int dimColor = Color.argb(128, 0, 0, 0);
    private static final int blackColor = Color.argb(255, 0, 0, 0);
    static final int whiteColor = Color.argb(255, 255, 255, 255);
    private static final int cyanColor = Color.argb(255, 0, 213, 255);
    private static final int greenColor = Color.argb(255, 126, 255, 0);
    private static final int orangeColor = Color.argb(255, 255, 170, 0);
    /**
     * Display width in pixels, read in onCreateView; both pages are this wide and the slide moves
     * by this amount.
     */
    int screenWidth;
    private ActivityScreenBinder screenBinder;
    private RelativeLayout toolsPage;
    private RelativeLayout serversPage;
    private LinearLayout.LayoutParams toolsPageParams, serversPageParams;
    private boolean viewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolsInstance(this);
        this.serverListAdapter = new ServerListAdapter(getActivity());
        this.serverListAdapter.setOnServerClickListener(this);
        // A saved favorite makes Favorite the starting mode; with none the screen starts in
        // Autoselect.
        if (SpeedTestApplication.instance.getEngine().getFavoriteServer() != null) {
            this.selectionMode = ServerSelectionAction.Favorite;
        } else {
            this.selectionMode = ServerSelectionAction.Autoselect;
        }
        // Makes this the engine's Action, so perform runs on engine callbacks until onDestroy
        // clears it.
        SpeedTestApplication.instance.getEngine().setListener(this);
        this.screenBinder = new ActivityScreenBinder((MainActivity) getActivity(), this);
    }

    @Override
    public void onExit() {
        // The 200 ms fade-out and super.onExit both run only when the fragment has been started.
        if (this.isStarted()) {
            super.onExit();
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(200L);
            TestFragment.hideView(animation, this.pageContainer);
            animation.startNow();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageContainer = new PageContainer(this.getActivity());
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.toolsPage = (RelativeLayout) this.createToolsPage();
        // The tools page is screen width by full height; the servers page below is screen width by
        // background height.
        this.toolsPageParams = new LinearLayout.LayoutParams(this.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        this.toolsPage.setLayoutParams(this.toolsPageParams);
        this.pageContainer.addView(this.toolsPage);
        this.serversPage = (RelativeLayout) this.createServersPage();
        this.serversPageParams = new LinearLayout.LayoutParams(this.screenWidth, SpeedTestApplication.instance.getBackgroundHeight());
        this.serversPage.setLayoutParams(this.serversPageParams);
        // The margin is set on the params object already attached to the servers page, so it still
        // takes effect when the page is added.
        this.serversPageParams.rightMargin = this.screenWidth;
        this.pageContainer.addView(this.serversPage);
        this.shadowTop = new View(this.getActivity());
        // Both shadows use the same rounded value, so they meet exactly. Example: a background
        // height of 1000 px gives a 490 px top shadow and a bottom one starting at 490 that is 510
        // px tall.
        int shadowTopHeight = (int) (SpeedTestApplication.instance.getBackgroundHeight() * 0.49D);
        // The gradient runs from fully transparent to the same half-alpha black that the bottom
        // shadow uses, so the two join smoothly.
        this.shadowTop.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.argb(122, 0, 0, 0)}));
        this.shadowTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shadowTopHeight));
        // Both shadows stay hidden until FadeInRunnable shows them.
        this.shadowTop.setVisibility(View.INVISIBLE);
        this.shadowBottom = new View(this.getActivity());
        this.shadowBottom.setBackgroundColor(Color.argb(122, 0, 0, 0));
        this.shadowBottom.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SpeedTestApplication.instance.getBackgroundHeight() - shadowTopHeight);
        params.topMargin = (int) (SpeedTestApplication.instance.getBackgroundHeight() * 0.49D);
        this.shadowBottom.setLayoutParams(params);
        // The shadows are added before the page container, so RelativeLayout draws them beneath
        // it.
        this.rootLayout = new RelativeLayout(this.getActivity());
        this.rootLayout.addView(this.shadowTop);
        this.rootLayout.addView(this.shadowBottom);
        this.rootLayout.addView(this.pageContainer);
        // These calls and the glow setup below use fields that createToolsPage and
        // createServersPage assign, so they must come after both pages are built.
        this.unhighlightFavorite();
        this.unhighlightAutoSelect();
        this.unhighlightChangeServer();
        // Both list glows are set here to the screen width minus 6 dp, replacing the width set in
        // createServersPage.
        this.topGlowView.setGlowWidth(SpeedTestApplication.instance.getScreenWidth() - SpeedTestApplication.dpToPx(6.0F));
        this.bottomGlowView.setGlowWidth(SpeedTestApplication.instance.getScreenWidth() - SpeedTestApplication.dpToPx(6.0F));
        ((ViewGroup.MarginLayoutParams) this.bottomGlowView.getLayoutParams()).topMargin = SpeedTestApplication.instance.getBackgroundHeight() - this.bottomGlowView.getLayoutParams().height + SpeedTestApplication.dpToPx(9.0F);
        // showSelectedServer does nothing until this is set, and again once onDestroyView clears
        // it.
        this.viewCreated = true;
        return this.rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so any later engine callback skips showSelectedServer.
        this.viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // These unbinds pair with the binds at the end of onResume.
        this.versionTextUpdater.unbind();
        this.screenBinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        SpeedTestApplication.getAnalytics().trackPageView("/settings");
        // The server list reloads on every resume.
        this.serverListAdapter.loadServers();
        // The external IP comes from the stored "MyIp" preference, with "unknown" as the fallback;
        // the internal address is read again each time.
        this.externalIpValue.setText(SettingsStore.getStringPref(this.getActivity(), "MyIp", "unknown"));
        this.internalIpValue.setText(SettingsStore.readLocalInetAddress(true));
        this.showSelectedServer();
        // Posted rather than called, so it runs after onResume returns and then reads mbpsLayout's
        // width and re-clicks the unit tab.
        SpeedTestApplication.getMainHandler().post(new InitialStateRunnable(this));
        // Both list glows start dimmed.
        this.onScrollStateChanged(this.serversList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Fades the page container in over 200 ms, the reverse of onExit.
        AlphaAnimation alphaAnimation;
        alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(200L);
        TestFragment.showView(alphaAnimation, this.pageContainer);
        this.versionTextUpdater.bind();
        this.screenBinder.bind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpeedTestApplication.instance.getEngine().setListener(null);
    }

    /**
     * Shows the engine's selected server and lights the star only when its id equals the
     * favorite's. Example: favorite 7 and selected 7 give the highlighted star; selected 8, or no
     * favorite, give the plain one. With no selected server, showServer(null) leaves the texts
     * unchanged.
     */
    private void showSelectedServer() {
        if (this.viewCreated) {
            Server favorite = SpeedTestApplication.instance.getEngine().getFavoriteServer();
            Server current = SpeedTestApplication.instance.getEngine().getSelectedServer();
            if (current != null) {
                if (favorite == null || current.getId() != favorite.getId()) {
                    this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star);
                    this.showServer(current);
                    return;
                }

                this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star_highlighted);
            } else {
                this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star);
            }

            this.showServer(current);
        }

    }

    /**
     * A null name or sponsor shows the not_set string; a null server changes neither text.
     */
    private void showServer(Server server) {
        if (server != null) {
            if (server.getName() == null) {
                this.cityText.setText(R.string.not_set);
            } else {
                this.cityText.setText(server.getName());
            }

            if (server.getSponsor() == null) {
                this.providerText.setText(R.string.not_set);
            } else {
                this.providerText.setText(server.getSponsor());
            }

        }
    }

    /**
     * Inflates the tools page, caches its views and gives them their unselected colours. It wires
     * the three unit tabs to onClick and the three server tiles to onTouch. The highlight helpers
     * need these fields, so this must run before them.
     */
    private View createToolsPage() {
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.tools2, null);
        this.cityText = (TextView) view.findViewById(R.id.cityText);
        this.cityText.setTextColor(whiteColor);
        this.providerText = (TextView) view.findViewById(R.id.providerText);
        this.providerText.setTextColor(whiteColor);
        this.currentServerLayout = (RelativeLayout) view.findViewById(R.id.currentServerLayout);
        this.currentServerInfoLayout = (RelativeLayout) view.findViewById(R.id.currentServerInfoLayout);
        this.currentServerInfoLayout.setBackgroundColor(dimColor);
        this.changeServerLayout = (RelativeLayout) view.findViewById(R.id.changeServerLayout);
        this.changeServerLayout.setBackgroundColor(dimColor);
        this.autoSelectLayout = (RelativeLayout) view.findViewById(R.id.autoSelectLayout);
        this.autoSelectLayout.setBackgroundColor(dimColor);
        this.favoriteServerIcon = (ImageView) this.currentServerInfoLayout.findViewById(R.id.favoriteServerIcon);
        this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star);
        this.changeServerIcon = (ImageView) this.changeServerLayout.findViewById(R.id.change_server_icon);
        this.changeServerIcon.setImageResource(R.drawable.settings_ic_change_server);
        this.autoSelectIcon = (ImageView) this.autoSelectLayout.findViewById(R.id.autoSelectIcon);
        this.autoSelectIcon.setImageResource(R.drawable.settings_ic_auto_select);
        this.changeServerText = (TextView) this.changeServerLayout.findViewById(R.id.changeServerText);
        this.changeServerText.setTextColor(cyanColor);
        this.autoSelectText = (TextView) this.autoSelectLayout.findViewById(R.id.autoSelectText);
        this.autoSelectText.setTextColor(cyanColor);
        this.unitLayout = (LinearLayout) view.findViewById(R.id.unitLayout);
        this.kbpsLayout = (RelativeLayout) view.findViewById(R.id.kbpsLayout);
        this.kbpsLayout.setBackgroundColor(dimColor);
        this.kbpsLayout.setOnClickListener(this);
        mbpsLayout = (RelativeLayout) view.findViewById(R.id.mbpsLayout);
        mbpsLayout.setBackgroundColor(dimColor);
        mbpsLayout.setOnClickListener(this);
        kbsLayout = (RelativeLayout) view.findViewById(R.id.kbsLayout);
        kbsLayout.setBackgroundColor(dimColor);
        kbsLayout.setOnClickListener(this);
        this.kbpsText = (TextView) view.findViewById(R.id.kbpsText);
        this.kbpsText.setTextColor(greenColor);
        this.mbpsText = (TextView) view.findViewById(R.id.mbpsText);
        this.mbpsText.setTextColor(greenColor);
        this.kbsText = (TextView) view.findViewById(R.id.kbsText);
        this.kbsText.setTextColor(greenColor);
        this.tabGlow = (GlowView) view.findViewById(R.id.tabGlowView);
        this.tabGlow.loadBitmaps(GlowStyle.tab);
        this.tabGlow.setDuration(250L);
        this.currentServerGlow = (GlowView) view.findViewById(R.id.currentServerGlowView);
        this.currentServerGlow.loadBitmaps(GlowStyle.tab);
        this.currentServerGlow.setDuration(250L);
        this.currentServerText = (O2TextView) view.findViewById(R.id.currentServerText);
        this.currentServerText.setTextColor(whiteColor);
        ((TextView) view.findViewById(R.id.displaySpeedsInText)).setTextColor(whiteColor);
        ((TextView) view.findViewById(R.id.externalIpText)).setTextColor(whiteColor);
        ((TextView) view.findViewById(R.id.internalIpText)).setTextColor(whiteColor);
        this.internalIpValue = (TextView) view.findViewById(R.id.internalIpValueText);
        this.internalIpValue.setTextColor(whiteColor);
        // Placeholder text until onResume fills in the real addresses.
        this.internalIpValue.setText("000.000.000.000");
        this.externalIpValue = (TextView) view.findViewById(R.id.externalIpValueText);
        this.externalIpValue.setTextColor(whiteColor);
        this.externalIpValue.setText("000.000.000.000");
        this.changeServerLayout.setOnTouchListener(this);
        this.autoSelectLayout.setOnTouchListener(this);
        this.currentServerInfoLayout.setOnTouchListener(this);
        this.currentVersionText = (TextView) view.findViewById(R.id.currentVersionText);
        // Built here but bound only while the fragment is resumed.
        this.versionTextUpdater = new TapToggleListener(new AppVersionInfo(this.getActivity()), this.currentVersionText);
        // Puts the version text 46 dp above the bottom of the background area.
        SpeedTestApplication.setTopMargin(SpeedTestApplication.instance.getBackgroundHeight() - SpeedTestApplication.dpToPx(46.0F), this.currentVersionText, true);
        return view;
    }

    /**
     * Inflates the server list page. The list uses the shared adapter and reports scrolling to
     * this fragment, which drives the top and bottom glows.
     */
    private View createServersPage() {
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.servers, null);
        ((TextView) view.findViewById(R.id.changeYourServerText)).setTextColor(whiteColor);
        this.topGlowView = (GlowView) view.findViewById(R.id.topGlowView);
        this.topGlowView.loadBitmaps(GlowStyle.list);
        this.topGlowView.setGlowWidth(SpeedTestApplication.instance.getScreenWidth());
        this.bottomGlowView = (GlowView) view.findViewById(R.id.bottomGlowView);
        this.bottomGlowView.loadBitmaps(GlowStyle.listRotated);
        this.serversList = (ListView) view.findViewById(R.id.serversList);
        this.serversList.setAdapter(this.serverListAdapter);
        android.support.v4.view.ViewCompat.setOverScrollMode(this.serversList, View.OVER_SCROLL_NEVER);
        this.serversList.setOnScrollListener(this);
        // Only at a display density of exactly 0.75 does the list get 2 extra pixels of bottom
        // margin.
        if (this.getResources().getDisplayMetrics().density == 0.75F) {
            ((ViewGroup.MarginLayoutParams) this.serversList.getLayoutParams()).bottomMargin += 2;
        }

        ((Button) view.findViewById(R.id.backButton)).setOnClickListener(new BackClickListener(this));
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle dims the glows, and touch scrolling brightens them. A fling
        // leaves them as they are.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.topGlowView.dim();
                this.bottomGlowView.dim();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.topGlowView.brighten();
                this.bottomGlowView.brighten();
                break;
            default:
        }

    }

    /**
     * The top glow shows while the first visible row sits partly above the list's top. The bottom
     * glow shows unless the last visible row is the adapter's final item and ends inside the list.
     * A row with no cached view hides its glow. Example: list height 800 and a final row at top
     * 700, height 100, end at 800, so the bottom glow hides; at top 720 it ends at 820 and shows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int lastVisiblePosition = view.getLastVisiblePosition();
        View itemView;
        if ((itemView = this.serverListAdapter.getCachedView(firstVisiblePosition)) != null) {
            if (itemView.getTop() < 0) {
                this.topGlowView.setVisibleAnimated(true, true);
            } else {
                this.topGlowView.setVisibleAnimated(false, true);
            }
        } else {
            this.topGlowView.setVisibleAnimated(false, true);
        }

        if ((itemView = this.serverListAdapter.getCachedView(lastVisiblePosition)) != null) {
            int top = itemView.getTop();
            int height = itemView.getHeight();
            if (top + height <= view.getHeight() && lastVisiblePosition == this.serverListAdapter.getCount() - 1) {
                this.bottomGlowView.setVisibleAnimated(false, true);
            } else {
                this.bottomGlowView.setVisibleAnimated(true, true);
            }
        } else {
            this.bottomGlowView.setVisibleAnimated(false, true);
        }

    }

    /**
     * Moves the tab glow under the clicked unit tab, colours the texts and posts the unit change.
     * The glow is 46 dp wider than the tab. Example: if dpToPx(46) is 92 and dpToPx(23) is 46, the
     * Mbps glow starts at 46 - 46 = 0. Any other tab's glow starts at mbpsLayout's width.
     */
    @Override
    public void onClick(View view) {
        if (view == this.kbpsLayout || view == this.mbpsLayout || view == this.kbsLayout) {
            int glowPadding = SpeedTestApplication.dpToPx(46.0F);
            int glowOffset = SpeedTestApplication.dpToPx(23.0F);
            this.tabGlow.setGlowWidth(view.getWidth() + glowPadding);
            if (view == this.mbpsLayout) {
                this.tabGlow.setGlowLeftOffset(glowOffset - glowPadding / 2);
            } else {
                this.tabGlow.setGlowLeftOffset(glowOffset + this.mbpsLayout.getWidth() - glowPadding / 2);
            }

            // All three turn orange first, so only the clicked tab ends up green.
            this.kbpsText.setTextColor(orangeColor);
            this.mbpsText.setTextColor(orangeColor);
            this.kbsText.setTextColor(orangeColor);
            if (view == this.kbpsLayout) {
                this.kbpsText.setTextColor(greenColor);
            } else if (view == this.mbpsLayout) {
                this.mbpsText.setTextColor(greenColor);
                this.selectMbps();
            } else if (view == this.kbsLayout) {
                this.kbsText.setTextColor(greenColor);
                this.selectKBps();
            }

            // The hide-then-show pair brings the glow back from a hidden state at its new offset.
            this.tabGlow.setVisibleAnimated(false, false);
            this.tabGlow.setVisibleAnimated(true, true);
        }
    }

    // Closes the server list if it is shown; returns whether it was shown.
    @Override
    public boolean handleBack() {
        boolean handled;
        if (!this.serversShown) {
            handled = false;
        } else {
            this.slideOutServers();
            handled = true;
        }

        return handled;
    }

    /**
     * Returning true consumes every event, so the tile keeps getting the gesture through to
     * ACTION_UP.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN only highlights. ACTION_UP applies the choice. Other
        // actions, including ACTION_CANCEL, leave any highlight as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (view == this.changeServerLayout) {
                    this.highlightChangeServer();
                    break;
                } else if (view == this.autoSelectLayout) {
                    this.highlightAutoSelect();
                } else {
                    if (view == this.currentServerInfoLayout) {
                        this.highlightFavorite();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                this.onTouchRelease(view, false);
                break;
        }

        return true;
    }

    /**
     * Applies a tile choice on release. Change Server keeps its highlight only in ChangeServer
     * mode and opens the list unless keepServersHidden is set. Auto Select always switches to
     * Autoselect and starts an automatic pick. The current-server tile toggles: Favorite goes back
     * to Autoselect and clears the saved favorite, and any other mode becomes Favorite and saves
     * the selected server.
     */
    private void onTouchRelease(View view, boolean keepServersHidden) {
        if (view == this.changeServerLayout) {
            if (this.selectionMode != ServerSelectionAction.ChangeServer) {
                this.unhighlightChangeServer();
            }

            if (!keepServersHidden) {
                this.slideInServers();
            }
        } else if (view == this.autoSelectLayout) {
            // The other tiles are reset before the new one is lit, so only one tile shows as
            // chosen.
            this.unhighlightFavorite();
            this.unhighlightChangeServer();
            this.selectionMode = ServerSelectionAction.Autoselect;
            this.highlightAutoSelect();
            this.highlightAutoSelectGlow(true);
            this.autoSelectServer();
        } else if (view == this.currentServerInfoLayout) {
            this.unhighlightAutoSelect();
            this.unhighlightChangeServer();
            if (this.selectionMode == ServerSelectionAction.Favorite) {
                this.selectionMode = ServerSelectionAction.Autoselect;
                this.unhighlightFavorite();
                this.highlightAutoSelect();
                this.highlightAutoSelectGlow(true);
                this.clearPreferredServer();
            } else {
                this.selectionMode = ServerSelectionAction.Favorite;
                this.highlightFavorite();
                this.highlightFavoriteGlow(true);
                this.savePreferredServer();
            }
        }

    }

    /**
     * Slides the list in at once and fades the shadows in 500 ms later, once the slide has begun.
     */
    private void slideInServers() {
        SpeedTestApplication.getMainHandler().post(new SlideInServersRunnable(this));
        SpeedTestApplication.getMainHandler().postDelayed(new FadeInRunnable(this), 500L);
    }

    /**
     * Posts HideSlideRunnable at once and FadeOutViewsRunnable 500 ms later, the same timing as
     * slideInServers. BackClickListener, handleBack and onServerClick call it.
     */
    final void slideOutServers() {
        SpeedTestApplication.getMainHandler().post(new HideSlideRunnable(this));
        SpeedTestApplication.getMainHandler().postDelayed(new FadeOutViewsRunnable(this), 500L);
    }

    /**
     * The unit change runs on the main handler; analytics reports index 1 for Mbps and 2 for KB/s.
     */
    private void selectMbps() {
        SpeedTestApplication.getMainHandler().post(new SetMbpsUnitRunnable(this));
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "speedunit_change", "newIndex", 1);
    }

    private void selectKBps() {
        SpeedTestApplication.getMainHandler().post(new SetKBpsUnitRunnable(this));
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "speedunit_change", "newIndex", 2);
    }

    /**
     * Shows a status line, then asks the engine to pick a server automatically before preparing
     * it.
     */
    private void autoSelectServer() {
        this.showStatusMessage(this.getString(R.string.selecting_by_ping_distance));
        Log.d("SpeedTestDebug", "onAutoSelect");
        SpeedTestApplication.instance.getEngine().selectAutoServer();
        SpeedTestApplication.instance.getEngine().prepareEngine();
    }

    /**
     * Saves the selected server's id as the favorite only when a server is selected; the star and
     * status message change either way.
     */
    private void savePreferredServer() {
        Server current;
        if ((current = SpeedTestApplication.instance.getEngine().getSelectedServer()) != null) {
            SpeedTestApplication.instance.getEngine().saveFavoriteServerId(current.getId());
        }

        this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star_highlighted);
        this.showStatusMessage(this.getString(R.string.saved_as_preferred_server));
    }

    /**
     * Passes -1 in place of a server id; onTouchRelease calls this when leaving Favorite mode.
     */
    private void clearPreferredServer() {
        this.showStatusMessage(this.getString(R.string.preferred_server_unset));
        SpeedTestApplication.instance.getEngine().saveFavoriteServerId(-1L);
    }

    /**
     * Picking from the list sets ChangeServer mode even when the pick is the favorite, but then
     * the favorite tile is lit instead of Change Server. The glows here are not animated. The
     * tools page is refreshed before the list slides out.
     */
    @Override
    public void onServerClick(Server server) {
        SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "server_change", null, -1);
        SpeedTestApplication.instance.getEngine().selectServerById(server.getId());
        // Redraws the rows so the list shows the new selection.
        this.serverListAdapter.notifyDataSetChanged();
        Server favorite = SpeedTestApplication.instance.getEngine().getFavoriteServer();
        this.selectionMode = ServerSelectionAction.ChangeServer;
        this.unhighlightAutoSelect();
        this.unhighlightChangeServer();
        this.unhighlightFavorite();
        if (favorite != null && favorite.getId() == server.getId()) {
            this.highlightFavorite();
            this.highlightFavoriteGlow(false);
        } else {
            this.highlightChangeServer();
            this.highlightChangeServerGlow(false);
        }

        this.showSelectedServer();
        this.slideOutServers();
    }

    /**
     * The highlight helpers only recolour text and icons. The matching Glow method sets the black
     * background and moves currentServerGlow.
     */
    final void highlightFavorite() {
        this.cityText.setTextColor(greenColor);
        this.providerText.setTextColor(greenColor);
        this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star_highlighted);
    }

    /**
     * The current-server tile is first, so the glow is the tile width plus 46 dp and starts at 23
     * dp minus half that padding, which is 0.
     */
    void highlightFavoriteGlow(boolean animated) {
        this.currentServerInfoLayout.setBackgroundColor(blackColor);
        int glowPadding = SpeedTestApplication.dpToPx(46.0F);
        int glowOffset = SpeedTestApplication.dpToPx(23.0F);
        this.currentServerGlow.setGlowWidth(this.currentServerInfoLayout.getWidth() + glowPadding);
        this.currentServerGlow.setGlowLeftOffset(glowOffset - glowPadding / 2);
        this.currentServerGlow.setVisibleAnimated(true, animated);
    }

    /**
     * The unhighlight helpers restore the dim background, the default text colour and the plain
     * icon.
     */
    private void unhighlightFavorite() {
        this.currentServerInfoLayout.setBackgroundColor(dimColor);
        this.cityText.setTextColor(whiteColor);
        this.providerText.setTextColor(whiteColor);
        this.favoriteServerIcon.setImageResource(R.drawable.settings_ic_star);
    }

    final void highlightChangeServer() {
        this.changeServerText.setTextColor(greenColor);
        this.changeServerIcon.setImageResource(R.drawable.settings_ic_change_server_highlighted);
    }

    private void unhighlightChangeServer() {
        this.changeServerLayout.setBackgroundColor(dimColor);
        this.changeServerText.setTextColor(cyanColor);
        this.changeServerIcon.setImageResource(R.drawable.settings_ic_change_server);
    }

    /**
     * Change Server is the third tile, so its glow offset adds the widths of the current-server
     * and Auto Select tiles. Example: tiles of 300 and 200 px, with dpToPx(23) = 46 and dpToPx(46)
     * = 92, give 46 + 500 - 46 = 500.
     */
    void highlightChangeServerGlow(boolean animated) {
        this.changeServerLayout.setBackgroundColor(blackColor);
        int glowPadding = SpeedTestApplication.dpToPx(46.0F);
        int glowOffset = SpeedTestApplication.dpToPx(23.0F);
        this.currentServerGlow.setGlowWidth(this.changeServerLayout.getWidth() + glowPadding);
        this.currentServerGlow.setGlowLeftOffset(glowOffset + (this.currentServerInfoLayout.getWidth() + this.autoSelectLayout.getWidth()) - glowPadding / 2);
        this.currentServerGlow.setVisibleAnimated(true, animated);
    }

    /**
     * Auto Select sits after the current-server tile, so its glow starts at that tile's width.
     */
    void highlightAutoSelectGlow(boolean animated) {
        this.autoSelectLayout.setBackgroundColor(blackColor);
        int glowPadding = SpeedTestApplication.dpToPx(46.0F);
        int glowOffset = SpeedTestApplication.dpToPx(23.0F);
        this.currentServerGlow.setGlowWidth(this.autoSelectLayout.getWidth() + glowPadding);
        this.currentServerGlow.setGlowLeftOffset(glowOffset + this.currentServerInfoLayout.getWidth() - glowPadding / 2);
        this.currentServerGlow.setVisibleAnimated(true, true);
    }

    final void highlightAutoSelect() {
        this.autoSelectText.setTextColor(greenColor);
        this.autoSelectIcon.setImageResource(R.drawable.settings_ic_auto_select_highlighted);
    }

    private void unhighlightAutoSelect() {
        this.autoSelectLayout.setBackgroundColor(dimColor);
        this.autoSelectText.setTextColor(cyanColor);
        this.autoSelectIcon.setImageResource(R.drawable.settings_ic_auto_select);
    }

    /**
     * Queues FadeTextRunnable to run 1000 ms later, then shows the message in bold green in
     * currentServerText.
     */
    private void showStatusMessage(String message) {
        SpeedTestApplication.getMainHandler().postDelayed(new FadeTextRunnable(this), 1000L);
        this.currentServerText.setFontSpec(new FontSpec(FontFamily.DinNextLTProBold));
        this.currentServerText.setText(message);
        this.currentServerText.setTextColor(greenColor);
    }

    /**
     * Engine callback registered in onCreate: refreshes the list rows and the current-server
     * details.
     */
    @Override
    public void perform() {
        this.serverListAdapter.notifyDataSetChanged();
        this.showSelectedServer();
        Log.d("SpeedTestDebug", "SpeedTestPrepareEngineDelegate:speedTestReady");
    }
}
