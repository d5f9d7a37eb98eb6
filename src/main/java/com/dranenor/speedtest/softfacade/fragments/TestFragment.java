/*
 * Drives the speed-test screen by listening to the shared SpeedTestController and redrawing the
 * whole screen for each TestState in applyState. Phase callbacks such as onDownloadStarted call
 * applyState. Reading callbacks skip it and update the gauge needle, live speed text, progress
 * bars and charts directly. onResume registers the fragment as the controller's listener and app
 * callback and resumes its subscriptions, and onPause reverses both. onStart redraws from the
 * controller's current state, so a returning screen matches a test already in progress. One-shot
 * entry animations are gated by per-state enabled flags on TestState, which rearmEntryAnimations
 * sets again.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dranenor.speedtest.Callback;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.AppServiceProvider;
import com.dranenor.speedtest.app.KeepScreenOnManager;
import com.dranenor.speedtest.bannerad.BannerAdController;
import com.dranenor.speedtest.nativead.AdHost;
import com.dranenor.speedtest.nativead.google.DfpTargeting;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.softfacade.GaugeTouchHandler;
import com.dranenor.speedtest.softfacade.MainActivity;
import com.dranenor.speedtest.softfacade.SpeedTestController;
import com.dranenor.speedtest.softfacade.TestListener;
import com.dranenor.speedtest.softfacade.gauge.GaugeSurfaceView;
import com.dranenor.speedtest.softfacade.manage.ScreenManager;
import com.dranenor.speedtest.softfacade.style.BaseSpeedTestFragment;
import com.dranenor.speedtest.softfacade.util.ProgressAnimation;
import com.dranenor.speedtest.softfacade.view.ButtonPanelView2;
import com.dranenor.speedtest.softfacade.view.SpeedChartView;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.ui.LoginButtonPresenter;
import com.dranenor.speedtest.ui.PingFormatter;
import com.dranenor.speedtest.ui.SpeedFormatter;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.SpeedTestResult;
import com.dranenor.speedtestengine.TestType;
import com.dranenor.framework.ActivityLifecycleRegistry;
import com.yuelong.wangsuceshi.R;

import java.util.List;

public class TestFragment extends BaseSpeedTestFragment implements Callback, TestListener {

	/**
	 * Holds the lifecycle-aware helpers (login button presenter, native ad hide action, banner ad)
	 * and forwards pause, resume, activity-created and view-destroyed events to each of them.
	 */
	private ActivityLifecycleRegistry subscriptions;
	private KeepScreenOnManager keepScreenOnManager;
	private LoginButtonPresenter loginButtonPresenter;
	private GaugeTouchHandler touchListener;
	private ScreenManager screenManager;
	private SpeedTestController testSession;
	private AdHost nativeAdController;
	private NativeAdHideAction nativeAdHideAction;
	/**
	 * Package-visible engine handle, read for the current bandwidth unit and told to reload that
	 * unit in onStart.
	 */
	SpeedTestHandler testEngine;
	private PingFormatter latencyFormatter;
	private SpeedFormatter bandwidthFormatter;
	/**
	 * Set by onExit and cleared by onStart; while it is true, download and upload readings are
	 * dropped so the fading screen is not redrawn.
	 */
	private boolean exiting;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		testSession = ((SpeedTestApplication) activity.getApplication()).getSpeedTestController();
		keepScreenOnManager = ((SpeedTestApplication) activity.getApplication()).getKeepScreenOnManager();
		bandwidthFormatter = new SpeedFormatter(activity.getResources());
		latencyFormatter = new PingFormatter();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment in the speed-test slot of PromptFragment.
		setSpeedTestInstance(this);
		Log.d("SpeedTestDebug", "TestFragment:onCreate");
		// ScreenManager is a shared instance; attach binds it to this activity before onCreateView
		// hands it to GaugeTouchHandler.
		screenManager = ScreenManager.getInstance();
		screenManager.attach(getActivity());
		testEngine = SpeedTestApplication.instance.getEngine();
		subscriptions = new ActivityLifecycleRegistry();
		// Registered in onCreate and removed in onDestroy, so the presenter spans the whole
		// fragment life; testSession must already be set by onAttach.
		registerLoginButtonPresenter();
		// Also registers the banner ad in subscriptions, so it receives the same lifecycle events.
		createAdView();
	}

	@Override
    public void onExit() {
        // Detaching first stops state callbacks from redrawing the screen during the exit fade;
        // nothing more happens if the fragment is not started.
        testSession.setListener(null);
        if (isStarted()) {
            TestState state = testSession.getState();
            // States where no speed has been measured yet hide the gauge, and later states pause
            // it.
            if (state != TestState.LocatingClosestServer && state != TestState.Error &&
                    state != TestState.BeginTestButton && state != TestState.Latency &&
                    state != TestState.BeforeDownload) {
                gaugeSurface.pause();
            } else {
                gaugeSurface.hide();
            }
            gaugeSurface.hide();
            // Stays true until the next onStart, which mutes the reading callbacks.
            exiting = true;
            // A 200 ms fade from full to zero alpha is attached to the root view, which hideView
            // has already made invisible, and is started right away.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            hideView(anim, rootLayout);
            anim.startNow();
        }
    }

    /**
     * Visibility is set before the animation is attached, so the view is already INVISIBLE when
     * the fade plays; the caller must start the animation itself.
     */
    public static void hideView(final Animation fadeOutAnimation, final View rootLayout) {
        rootLayout.setVisibility(View.INVISIBLE);
        rootLayout.requestLayout();
        rootLayout.setAnimation(fadeOutAnimation);
    }

    public static void showView(final Animation fadeInAnimation, final View rootLayout) {
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.requestLayout();
        rootLayout.setAnimation(fadeInAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        testSession.setListener(null);
        keepScreenOnManager.detach(getActivity());
        SpeedTestApplication.fromActivity(getActivity()).registerCallback(null);
        subscriptions.pauseAll();
        Log.d("SpeedTestDebug", "TestFragment:onPause");
    }

	@Override
	public void onStop() {
		super.onStop();
		Log.d("SpeedTestDebug", "TestFragment:onStop");
		Log.d("SpeedTestDebug", "TestFragment:onStop:gaugeView:visibility=" + gaugeSurface.getVisibility());
	}

	@Override
	public void onDestroyView() {
		// View-destroyed goes to every subscriber, the hide action included, before that action is
		// unregistered.
		subscriptions.dispatchViewDestroyed();
		// onActivityCreated registers a new one with the next view.
		subscriptions.removeListener(nativeAdHideAction);
		super.onDestroyView();
		Log.d("SpeedTestDebug", "TestFragment:onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// applyState dereferences nativeAdController for the Result state, so it must not run
		// after this point.
		nativeAdController = null;
		subscriptions.removeListener(loginButtonPresenter);
		Log.d("SpeedTestDebug", "TestFragment:onDestroy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields used below are read after the base class's onCreateView; its return value is
		// dropped and rootLayout is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("SpeedTestDebug", "TestFragment: onCreateView");
		buttonPanel.setListener(new ButtonPanelListener(this));
		// The handler gets the current state through setScreenState in applyState, so it must
		// exist before onStart calls applyState.
		touchListener = new GaugeTouchHandler(getActivity(), gaugeSurface, blankFrameLayout, screenManager);
		gaugeLayout.setOnTouchListener(touchListener);
		updateHudRoom();
		return rootLayout;
	}

	private void registerLoginButtonPresenter() {
		loginButtonPresenter = new LoginButtonPresenter(SpeedTestApplication.fromActivity(getActivity()).getAppState(), testSession);
		subscriptions.register(loginButtonPresenter);
	}

	@Override
	public void onStart() {
		super.onStart();
        // Clearing the flag here lets reading callbacks update the screen again after an exit.
        exiting = false;
		// Reloaded before the redraw, so speed texts are formatted in the current unit.
		testEngine.loadSpeedUnit();
		TestState state = testSession.getState();
		// Transitional states are shown as the state they lead to.
		if (state == TestState.BeforeDownload) {
			state = TestState.Download;
		} else if (state == TestState.BeforeUpload) {
			state = TestState.Upload;
		} else if (state == TestState.BeforeResult) {
			state = TestState.Result;
		} else if (state == TestState.Error) {
			state = TestState.LocatingClosestServer;
		}
		// Does nothing unless isStarted is true, which depends on super.onStart having run above.
		applyState(state);
		// Both HUD bars are laid out from the stored percentages without animation. The fill bar
		// then follows the active phase, for example a restart mid-upload fills to
		// getUploadPercent, and -1 is passed when neither transfer is running.
		setProgressBarLayout(uploadProgressLayout, testSession.getUploadPercent(), false);
		setProgressBarLayout(downloadProgressLayout, testSession.getDownloadPercent(), false);
		if (state == TestState.Download) {
            setProgressBarFill(testSession.getDownloadPercent(), true, false);
		} else if (state == TestState.Upload) {
            setProgressBarFill(testSession.getUploadPercent(), false, false);
		} else {
            setProgressBarFill(-1, false, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SpeedTestApplication.getAnalytics().trackPageView("/speedtest");
		Log.d("SpeedTestDebug", "TestFragment:onResume");
		testSession.setListener(this);
		keepScreenOnManager.attach(getActivity());
		keepScreenOnManager.setActive(true);
		SpeedTestApplication.fromActivity(getActivity()).registerCallback(this);
		SpeedTestApplication.getMainHandler().post(new StartLocationUpdatesRunnable(this));
		TestState state = testSession.getState();
		// Only a fresh or failed session prepares the engine; posting defers the work until after
		// onResume returns.
		if (state == TestState.Error || state == TestState.None) {
			SpeedTestApplication.getMainHandler().post(new PrepareEngineRunnable(this));
		}
		// The gauge is shown only in states that have speeds, and the charts are refilled from the
		// stored readings.
		if (state == TestState.Download || state == TestState.Upload || state == TestState.Result) {
			gaugeSurface.show();
			updateChartsFromReadings();
		} else {
			gaugeSurface.hide();
		}
		// Redraws the current state after the gauge visibility is settled.
		invoke();
		subscriptions.resumeAll();
	}

	final void beginTest() {
		// The charts are cleared before the run because updateChartsFromReadings only appends
		// points.
		downloadChart.reset();
		uploadChart.reset();
		SpeedTestApplication.getAnalytics().trackEvent("Android_Speedtest", "begin_test", null, -1);
		// The start is posted with a 10 ms delay on the main handler rather than run inline; both
		// the start button and the panel's restart end here.
		SpeedTestApplication.getMainHandler().postDelayed(new StartTestRunnable(this), 10);
	}

	@Override
	public void onTestReset() {
		applyState(TestState.BeginTestButton);
	}

	@Override
	public void onLatencyFinished() {
		// Animates the latency gauge's progress from 0 to 1 once latency is done.
		ProgressAnimation.startAnimation(gaugeView, 0, 1);
	}

	@Override
	public void onBeforeDownload() {
		applyState(TestState.BeforeDownload);
        // The needle returns to the zero-bandwidth position; the pulse started here is stopped by
        // onDownloadFinished and onUploadFinished.
        speedometerModel.setValue(GaugeSurfaceView.needleFor(0));
        gaugeSurface.startPulse();
	}

	@Override
	public void onDownloadStarted() {
		applyState(TestState.Download);
	}

	@Override
	public void onDownloadFinished() {
		applyState(TestState.BeforeUpload);
        gaugeSurface.stopPulse();
	}

	@Override
	public void onUploadStarted() {
		applyState(TestState.Upload);
	}

	@Override
	public void onUploadFinished() {
		applyState(TestState.BeforeResult);
        gaugeSurface.stopPulse();
	}

	@Override
	public void onResultReady() {
		applyState(TestState.Result);
	}

	@Override
	public void onTestError() {
        // The gauge surface is hidden before applyState redraws the error screen.
        gaugeSurface.hide();
		applyState(TestState.Error);
	}

	@Override
	public void onLatencyStarted() {
		startHostAnimation();
		applyState(TestState.Latency);
	}

	@Override
	public void onLatencyProgress() {
	}

	@Override
	public void onDownloadReading(TestType type, Reading reading) {
        // type is not checked. Download readings always go to the download bar and chart, and upload
        // readings always go to the upload ones.
        if(exiting) return;
		BandwidthUnit unit = testEngine.getSpeedUnit();
        // The fill and HUD bars use the controller's overall download percent, while each chart
        // point uses the reading's own percent.
        setProgressBarFill(testSession.getDownloadPercent(), true, true);
		speedText.setText(bandwidthFormatter.formatSpeed(reading.getBandwidth(), unit));
		speedUnitText.setText(bandwidthFormatter.getUnitLabel(unit));
        gaugeSurface.moveNeedle(GaugeSurfaceView.needleFor(reading.getBandwidth()));
		setProgressBarLayout(downloadProgressLayout, testSession.getDownloadPercent(), true);
		downloadChart.addPoint(reading.getBandwidth(), reading.getPercent());
		downloadChart.invalidate();
	}

	@Override
	public void onUploadReading(TestType type, Reading reading) {
        // Mirrors onDownloadReading, but for the upload bar and chart.
        if(exiting) return;
		BandwidthUnit unit = testEngine.getSpeedUnit();
        setProgressBarFill(testSession.getUploadPercent(), false, true);
		speedText.setText(bandwidthFormatter.formatSpeed(reading.getBandwidth(), unit));
		speedUnitText.setText(bandwidthFormatter.getUnitLabel(unit));
        gaugeSurface.moveNeedle(GaugeSurfaceView.needleFor(reading.getBandwidth()));
		setProgressBarLayout(uploadProgressLayout, testSession.getUploadPercent(), true);
		uploadChart.addPoint(reading.getBandwidth(), reading.getPercent());
		uploadChart.invalidate();
	}

	@Override
	public void onLatencyComplete() {
		// The completion callbacks refresh only the result texts and do not change state.
		updatePingText();
	}

	@Override
	public void onDownloadComplete() {
		updateDownloadText();
	}

	@Override
	public void onUploadComplete() {
		updateUploadText();
	}

	@Override
	public void onRefreshRequested() {
		invoke();
	}

	@Override
	protected void onStartButtonReleased() {
		super.onStartButtonReleased();
		beginTest();
	}

	/**
	 * In compact mode the HUD is never visible; otherwise it is visible only in states outside the
	 * idle, error and result states, which are the measuring phases from Latency to BeforeResult.
	 */
	private void updateHudVisibleFlag(final TestState state) {
		if (isCompactMode()) {
			hudVisible = false;
		} else {
			hudVisible = state != TestState.None && state != TestState.LocatingClosestServer &&
					state != TestState.BeginTestButton && state != TestState.Error &&
					state != TestState.Result;
		}
	}

	/**
	 * False during onboarding and in the idle and error states. In Result it also needs
	 * non-compact mode and no native ad; for example, Result with a native ad loaded gives false.
	 * The short-circuit means nativeAdController is only queried for Result outside compact mode.
	 */
	private void updateHasAdFlag(final TestState state) {
		if (SpeedTestApplication.instance.isOnboarding()) {
			hasAd = false;
		} else {
			hasAd = state != TestState.None && state != TestState.LocatingClosestServer &&
					state != TestState.BeginTestButton && state != TestState.Error &&
					(state != TestState.Result || !isCompactMode()) &&
					(state != TestState.Result || !nativeAdController.hasAd());
		}
	}

	@Override
	protected void showButtonPanel() {
		super.showButtonPanel();
		buttonPanel.setAnimation(fadeInAnimation);
	}


	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// Needs a MainActivity host. A new hide action is registered for each view and removed in
		// onDestroyView.
		nativeAdController = ((MainActivity) getActivity()).getNativeAd();
		nativeAdHideAction = new NativeAdHideAction(nativeAdController);
		subscriptions.register(nativeAdHideAction);
		// Subscribers learn of the activity before the base class finishes its own
		// onActivityCreated.
		subscriptions.dispatchActivityCreated(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	protected void applyState(TestState state) {
		// Calls that arrive before onStart or after onStop are dropped, and onStart later redraws
		// from the controller state.
		if (!isStarted()) {
			return;
		}
		Log.d("SpeedTestDebug", state.name());
		// The ad flag is computed before updateHudRoom and the panel mode, and the hud flag
		// further down, before the switch uses them.
		updateHasAdFlag(state);
		updateHudRoom();
		updatePanelMode(SpeedTestApplication.instance.getPurchaseService(), buttonPanel);
		// Every view is first hidden or reset, so each case below only shows what its state needs.
		hideButtonPanel();
		shareButton.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.GONE);
		closestServerText.setVisibility(View.INVISIBLE);
		closestServerText.clearAnimation();
		startLayout.setVisibility(View.GONE);
		gaugeView.setVisibility(View.GONE);
		pingTestText.setVisibility(View.INVISIBLE);
		pingTestText.clearAnimation();
		gaugeLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		pingSpeedText.setVisibility(View.INVISIBLE);
		pingSpeedText.clearAnimation();
		downloadSpeedText.setVisibility(View.INVISIBLE);
		downloadSpeedText.clearAnimation();
		downloadProgressLayout.setVisibility(View.INVISIBLE);
		uploadSpeedText.setVisibility(View.INVISIBLE);
		uploadSpeedText.clearAnimation();
		uploadProgressLayout.setVisibility(View.INVISIBLE);
		speedText.setVisibility(View.INVISIBLE);
		speedUnitText.setVisibility(View.INVISIBLE);
		updateHudVisibleFlag(state);
		// Each HUD icon keeps its view and animation only in the pause that follows its phase: the
		// ping icon in BeforeDownload, the download icon in BeforeUpload and the upload icon in
		// BeforeResult.
		if (state != TestState.BeforeDownload) {
			pingIcon.setVisibility(View.INVISIBLE);
			pingIcon.clearAnimation();
		}
		if (state != TestState.BeforeUpload) {
			downloadIcon.setVisibility(View.INVISIBLE);
			downloadIcon.clearAnimation();
		}
		if (state != TestState.BeforeResult) {
			uploadIcon.setVisibility(View.INVISIBLE);
			uploadIcon.clearAnimation();
		}
		if (state != TestState.None && state != TestState.LocatingClosestServer &&
				state != TestState.BeginTestButton && state != TestState.Error) {
			if (state == TestState.Result) {
			}
		}
		// The touch handler is updated before the switch, for every state.
		touchListener.setScreenState(state);
		switch (state) {
			case None:
				break;
			case LocatingClosestServer:
				closestServerText.setText(R.string.locating_closest_server);
				closestServerText.setVisibility(View.VISIBLE);
				closestServerText.setAnimation(glowAnimation);
				glowAnimation.start();
				// Entry effects are one-shot per arrival. rearmEntryAnimations re-arms every
				// state, then this state clears its own flag. For example, applying Download twice
				// skips the second fade, but Download, Upload, Download replays it.
				if (TestState.LocatingClosestServer.getEnabled()) {
					rearmEntryAnimations();
					TestState.LocatingClosestServer.setEnabled(false);
				}
				break;
			case BeginTestButton:
				startLayout.setVisibility(View.VISIBLE);
				// After this unconditional re-arm the check below is always true, so each visit
				// re-arms every state and then clears only the BeginTestButton flag.
				rearmEntryAnimations();
				if (TestState.BeginTestButton.getEnabled()) {
					rearmEntryAnimations();
					TestState.BeginTestButton.setEnabled(false);
				}
				break;
			case Error:
                closestServerText.setText(R.string.network_communication_issues);
				closestServerText.setVisibility(View.VISIBLE);
				closestServerText.setAnimation(glowAnimation);
				glowAnimation.start();
				if (TestState.Error.getEnabled()) {
					rearmEntryAnimations();
					TestState.Error.setEnabled(false);
				}
				break;
			case Latency:
				screenManager.lockScreen();
				gaugeView.setVisibility(View.VISIBLE);
				gaugeView.setProgress(0f);
				updatePingText();
				pingTestText.setVisibility(View.VISIBLE);
				pingTestText.setAnimation(pulseAnimation);
				// The pulse is attached on every visit but started only on the first arrival.
				if (TestState.Latency.getEnabled()) {
					pulseAnimation.start();
					rearmEntryAnimations();
					TestState.Latency.setEnabled(false);
				}
				infoLayout.setVisibility(View.VISIBLE);
				pingIcon.setVisibility(View.VISIBLE);
				pingIcon.setImageResource(R.drawable.ping_ic_ping);
				pingIcon.setAnimation(slowPulseAnimation);
				slowPulseAnimation.start();
				// With room for the HUD the phase icons are shown; otherwise the two progress bars
				// are shown, laid out with -1 like the idle fill bar.
				if (hasRoomForHud) {
					downloadIcon.setVisibility(View.VISIBLE);
					downloadIcon.setImageResource(R.drawable.ping_ic_upload_white);
					uploadIcon.setVisibility(View.VISIBLE);
					uploadIcon.setImageResource(R.drawable.ping_ic_download_white);
				} else {
					downloadProgressLayout.setVisibility(View.VISIBLE);
					uploadProgressLayout.setVisibility(View.VISIBLE);
					setProgressBarLayout(downloadProgressLayout, -1, false);
					setProgressBarLayout(uploadProgressLayout, -1, false);
				}
				pingText.setTextColor(colorGreen);
				downloadText.setTextColor(colorWhite);
				uploadText.setTextColor(colorWhite);
                setProgressBarFill(-1, false, false);
				// Alpha 128 of 255 dims the client and server icons to about half during latency;
				// BeforeDownload restores full 255.
				clientIcon.setAlpha(128);
				serverIcon.setAlpha(128);
				break;
			case BeforeDownload:
				updatePingText();
				infoLayout.setVisibility(View.VISIBLE);
				gaugeLayout.setVisibility(View.VISIBLE);
				speedText.setVisibility(View.VISIBLE);
				speedUnitText.setVisibility(View.VISIBLE);
				speedText.setText("");
				speedUnitText.setText("");
				// On first arrival the latency gauge fades out; on a repeat arrival it is hidden
				// at once with its animations cleared.
				if (TestState.BeforeDownload.getEnabled()) {
					gaugeView.setVisibility(View.VISIBLE);
					gaugeView.setAnimation(fadeOutAnimation);
					fadeOutAnimation.start();
					rearmEntryAnimations();
					TestState.BeforeDownload.setEnabled(false);
				} else {
					gaugeView.setVisibility(View.GONE);
					gaugeView.clearAnimation();
					gaugeLayout.clearAnimation();
				}
				if (hasRoomForHud) {
					downloadIcon.setVisibility(View.VISIBLE);
					downloadIcon.setImageResource(R.drawable.ping_ic_upload_white);
					uploadIcon.setVisibility(View.VISIBLE);
					uploadIcon.setImageResource(R.drawable.ping_ic_download_white);
				} else {
					downloadProgressLayout.setVisibility(View.VISIBLE);
					uploadProgressLayout.setVisibility(View.VISIBLE);
					setProgressBarLayout(downloadProgressLayout, -1, false);
					setProgressBarLayout(uploadProgressLayout, -1, false);
				}
                setProgressBarFill(-1, false, false);
				clientIcon.setAlpha(255);
				serverIcon.setAlpha(255);
				break;
			case Download:
				updatePingText();
				infoLayout.setVisibility(View.VISIBLE);
				gaugeLayout.setVisibility(View.VISIBLE);
				pingText.setTextColor(colorWhite);
				downloadText.setTextColor(colorGreen);
				uploadText.setTextColor(colorWhite);
				// Values above -1 are stored bandwidths; -1 means no download speed yet. For
				// example, resuming in Download before any reading gives -1, so the needle rests
				// at needleFor(0).
				if (testSession.getDownloadBandwidth() > -1) {
					gaugeSurface.setNeedle(GaugeSurfaceView.needleFor(testSession.getDownloadBandwidth()));
				} else {
					gaugeSurface.setNeedle(GaugeSurfaceView.needleFor(0));
				}
				if (hasRoomForHud) {
					downloadIcon.setVisibility(View.VISIBLE);
					downloadIcon.setAnimation(slowPulseAnimation);
					downloadIcon.setImageResource(R.drawable.ping_ic_upload);
					slowPulseAnimation.start();
					uploadIcon.setVisibility(View.VISIBLE);
					uploadIcon.setImageResource(R.drawable.ping_ic_download_white);
				} else {
					downloadProgressLayout.setVisibility(View.VISIBLE);
					uploadProgressLayout.setVisibility(View.VISIBLE);
					setProgressBarLayout(downloadProgressLayout, 0, false);
					setProgressBarLayout(uploadProgressLayout, -1, false);
				}
				pingSpeedText.setVisibility(View.VISIBLE);
				pingSpeedText.setAnimation(fadeInAnimation);
				speedText.setVisibility(View.VISIBLE);
				speedUnitText.setVisibility(View.VISIBLE);
				// The ping result fades in only on the first arrival in Download.
				if (TestState.Download.getEnabled()) {
					fadeInAnimation.start();
					rearmEntryAnimations();
					TestState.Download.setEnabled(false);
				}
				clientIcon.setImageResource(R.drawable.progress_ic_user);
				serverIcon.setImageResource(R.drawable.progress_ic_target_highlighted);
				break;
			case BeforeUpload:
				updatePingText();
				updateDownloadText();
				infoLayout.setVisibility(View.VISIBLE);
				gaugeLayout.setVisibility(View.VISIBLE);
				if (TestState.BeforeUpload.getEnabled()) {
					rearmEntryAnimations();
					TestState.BeforeUpload.setEnabled(false);
				}
				if (hasRoomForHud) {
					uploadIcon.setVisibility(View.VISIBLE);
					uploadIcon.setImageResource(R.drawable.ping_ic_download_white);
				} else {
					uploadProgressLayout.setVisibility(View.VISIBLE);
					setProgressBarLayout(uploadProgressLayout, -1, false);
				}
				pingSpeedText.setVisibility(View.VISIBLE);
                setProgressBarFill(-1, false, false);
				clientIcon.setImageResource(R.drawable.progress_ic_user);
				serverIcon.setImageResource(R.drawable.progress_ic_target);
				speedText.setVisibility(View.VISIBLE);
				speedUnitText.setVisibility(View.VISIBLE);
				break;
			case Upload:
				updatePingText();
				updateDownloadText();
				infoLayout.setVisibility(View.VISIBLE);
				gaugeLayout.setVisibility(View.VISIBLE);
				pingText.setTextColor(colorWhite);
				downloadText.setTextColor(colorWhite);
				uploadText.setTextColor(colorGreen);
				// Same rule as for Download: an upload bandwidth of -1 leaves the needle at zero.
				if (testSession.getUploadBandwidth() > -1) {
					gaugeSurface.setNeedle(GaugeSurfaceView.needleFor(testSession.getUploadBandwidth()));
				} else {
					gaugeSurface.setNeedle(GaugeSurfaceView.needleFor(0));
				}
				if (hasRoomForHud) {
					uploadIcon.setVisibility(View.VISIBLE);
					uploadIcon.setImageResource(R.drawable.ping_ic_download);
					uploadIcon.setAnimation(slowPulseAnimation);
					slowPulseAnimation.start();
				} else {
					uploadProgressLayout.setVisibility(View.VISIBLE);
					setProgressBarLayout(uploadProgressLayout, 0, false);
				}
				pingSpeedText.setVisibility(View.VISIBLE);
				downloadSpeedText.setVisibility(View.VISIBLE);
				downloadSpeedText.setAnimation(fadeInAnimation);
				// The download result fades in only on the first arrival in Upload.
				if (TestState.Upload.getEnabled()) {
					fadeInAnimation.start();
					rearmEntryAnimations();
					TestState.Upload.setEnabled(false);
				}
				clientIcon.setImageResource(R.drawable.progress_ic_user_highlighted);
				serverIcon.setImageResource(R.drawable.progress_ic_target);
				speedText.setVisibility(View.VISIBLE);
				speedUnitText.setVisibility(View.VISIBLE);
				updatePingText();
				updateDownloadText();
				break;
			case BeforeResult:
				updatePingText();
				updateDownloadText();
				updateUploadText();
				infoLayout.setVisibility(View.VISIBLE);
				gaugeLayout.setVisibility(View.VISIBLE);
				if (TestState.BeforeResult.getEnabled()) {
					rearmEntryAnimations();
					TestState.BeforeResult.setEnabled(false);
				}
				pingSpeedText.setVisibility(View.VISIBLE);
				downloadSpeedText.setVisibility(View.VISIBLE);
                setProgressBarFill(-1, false, false);
				clientIcon.setImageResource(R.drawable.progress_ic_user);
				serverIcon.setImageResource(R.drawable.progress_ic_target);
				speedText.setVisibility(View.VISIBLE);
				speedUnitText.setVisibility(View.VISIBLE);
				updatePingText();
				updateDownloadText();
				break;
			case Result:
				// The native ad is shown or hidden depending on whether one has loaded.
				if (nativeAdController.hasAd()) {
					nativeAdController.show();
				} else {
					nativeAdController.hide();
				}
				updatePingText();
				updateDownloadText();
				updateUploadText();
				shareButton.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.VISIBLE);
				gaugeLayout.setVisibility(View.VISIBLE);
				pingSpeedText.setVisibility(View.VISIBLE);
				downloadSpeedText.setVisibility(View.VISIBLE);
				uploadSpeedText.setVisibility(View.VISIBLE);
				// The button panel is shown unless a non-DFP native ad has loaded, in which case
				// it stays hidden.
				if (nativeAdController.hasAd()) {
					if (nativeAdController.isDfpAd()) {
						showButtonPanel();
					} else {
						hideButtonPanel();
					}
				} else {
					showButtonPanel();
				}
				pingText.setTextColor(colorWhite);
				downloadText.setTextColor(colorWhite);
				uploadText.setTextColor(colorWhite);
				uploadSpeedText.setAnimation(fadeInAnimation);
				progressLayout.setVisibility(View.GONE);
				speedText.setVisibility(View.INVISIBLE);
				speedUnitText.setVisibility(View.INVISIBLE);
				// On first arrival the upload result fades in and the progress and live speed
				// texts fade out over fadeOutLongAnimation; later arrivals only leave them hidden.
				if (TestState.Result.getEnabled()) {
					fadeInAnimation.start();
					rearmEntryAnimations();
					TestState.Result.setEnabled(false);
					progressLayout.setAnimation(fadeOutLongAnimation);
					speedUnitText.setAnimation(fadeOutLongAnimation);
					speedText.setAnimation(fadeOutLongAnimation);
					fadeOutLongAnimation.start();
				}
				// A loaded native ad leaves the gauge surface invisible; without one the gauge
				// stays visible.
				if (nativeAdController.hasAd()) {
					gaugeSurface.setVisibility(View.INVISIBLE);
				} else {
					gaugeSurface.setVisibility(View.VISIBLE);
				}
                // The needle is reset to zero and the fill bar is cleared, so a finished test
                // shows no live speed.
                gaugeSurface.setNeedle(GaugeSurfaceView.needleFor(0));
                setProgressBarFill(-1, false, false);
				updatePingText();
				updateDownloadText();
				updateUploadText();
				break;
		}
		// Runs after every visibility change, so layout sees the final set of views.
		layoutContent();
	}

	// Re-arms the one-time entry animation of every state.
	private void rearmEntryAnimations() {
		TestState.LocatingClosestServer.setEnabled(true);
		TestState.BeginTestButton.setEnabled(true);
		TestState.Latency.setEnabled(true);
		TestState.BeforeDownload.setEnabled(true);
		TestState.BeforeResult.setEnabled(true);
		TestState.BeforeUpload.setEnabled(true);
		TestState.Download.setEnabled(true);
		TestState.Upload.setEnabled(true);
		TestState.Result.setEnabled(true);
		TestState.None.setEnabled(true);
	}

	private void updatePingText() {
		// Without a latency reading the text is cleared rather than left stale.
		Reading ping = testSession.getReadings().getReading(TestType.Latency);
		if (ping != null) {
			String pingText = latencyFormatter.format(ping.getLatencyMillis());
			String latencyUnits = getString(R.string.milliseconds_abbreviation);
			pingSpeedText.setSpeedAndUnit(pingText, latencyUnits);
		} else {
			pingSpeedText.setText("");
		}

	}

	private void updateUploadText() {
		// Formatted in the engine's current unit, so a redraw after a unit change shows the new
		// unit.
		BandwidthUnit unit = testEngine.getSpeedUnit();
		Reading upload = testSession.getReadings().getReading(TestType.Upload);
		if (upload != null) {
			String uploadText = bandwidthFormatter.formatSpeed(upload.getBandwidth(), unit);
			String units = bandwidthFormatter.getUnitLabel(unit);
			uploadSpeedText.setSpeedAndUnit(uploadText, units);
		} else {
			uploadSpeedText.setText("");
		}
	}

	private void updateDownloadText() {
		BandwidthUnit unit = testEngine.getSpeedUnit();
		Reading download = testSession.getReadings().getReading(TestType.Download);
		if (download != null) {
			String downloadText = bandwidthFormatter.formatSpeed(download.getBandwidth(), unit);
			String units = bandwidthFormatter.getUnitLabel(unit);
			downloadSpeedText.setSpeedAndUnit(downloadText, units);
		} else {
			downloadSpeedText.setText("");
		}
	}

	@Override
	protected void shareResult() {
		// Does nothing when the engine has no result yet.
		SpeedTestResult result = SpeedTestApplication.instance.getEngine().getTestResult();
		if (result != null) {
			SpeedTestApplication.instance.getResultSharer().shareResult(result, getActivity());
		}
	}

	@Override
	protected void createAdView() {
		DfpTargeting targeting = new DfpTargeting(getActivity().getApplicationContext(),
				SpeedTestApplication.getAnalytics(), SpeedTestEngine.getInstance());
		final AppServiceProvider provider = SpeedTestApplication.fromActivity(getActivity());
		adView = new BannerAdController(
				getActivity(),
				provider.getBannerAdReadiness(),
				targeting,
				provider.getConfigProvider(),
				provider.getPurchaseService());
		subscriptions.register(adView);
	}

	@Override
	public void invoke() {
		applyState(testSession.getState());
	}

	private void updateChartsFromReadings() {
		// Points are appended to whatever the charts already hold; in this class the charts are
		// reset only in beginTest.
		addReadings(testSession.getReadings().getReadings(TestType.Download), downloadChart);
		addReadings(testSession.getReadings().getReadings(TestType.Upload), uploadChart);
	}

	private void addReadings(final List<Reading> readings, final SpeedChartView chartView) {
		for (Reading reading : readings) {
			chartView.addPoint(reading.getBandwidth(), reading.getPercent());
		}
	}

	/**
	 * Two-button mode is used only when the purchase service exists, is ready and reports no
	 * purchase. For example, a ready service with a purchase gives one button, and so does a null
	 * or not-ready service.
	 */
	static void updatePanelMode(final PurchaseService adapter, final ButtonPanelView2 panel) {
		if (adapter == null) {
			panel.setTwoButtonMode(false);
		} else if (!adapter.isReady()) {
			panel.setTwoButtonMode(false);
		} else {
			panel.setTwoButtonMode(!adapter.isPurchased());
		}
	}

}
