/*
 * Builds and keeps the app's shared components, one init method per component, and hands them out
 * through getters. The init methods depend on each other's fields, so their order matters:
 * initPrompts must come before initPurchases and initLoader, which throw otherwise, and
 * initFrameworkHandler must come before initConfig, which would otherwise pass a null scheduler.
 * initNativeAds reads the executor, scheduler, purchase service and config provider at call time,
 * so those inits must run first. Two getters build their object lazily; the rest return whatever
 * the matching init stored, or null before it.
 */
package com.dranenor.speedtest.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.dranenor.framework.HandlerScheduler;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.bannerad.BannerAdReadiness;
import com.dranenor.speedtest.nativead.AdManager;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.purchase.PurchaseServiceFactory;
import com.dranenor.speedtest.ui.DisplayFactory;
import com.dranenor.speedtest.ui.ResultDisplay;
import com.dranenor.speedtest.userprompt.CompositePromptManager;
import com.dranenor.speedtest.userprompt.FeedbackPromptManager;
import com.dranenor.speedtest.userprompt.LockoutPromptManager;
import com.dranenor.speedtest.userprompt.OneTimePromptManagerImpl;
import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.dranenor.speedtest.userprompt.SharedPrefsNewestVersionStore;
import com.dranenor.speedtest.userprompt.SharedPrefsOneTimeDatastore;
import com.dranenor.speedtest.userprompt.UpgradePromptManagerImpl;
import com.dranenor.speedtest.utils.ElapsedClock;
import com.dranenor.speedtest.view.FontManager;
import com.dranenor.speedtestengine.SettingsStore;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.config.ConfigProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultAppComponents implements AppComponents {

    private final SpeedTestApplication app;

    /**
     * Protected so a subclass, such as one overriding buildPurchaseService, can reach the
     * application.
     */
    protected SpeedTestApplication getApp() {
        return app;
    }

    public DefaultAppComponents(SpeedTestApplication application) {
        app = application;
    }

    @Override
    public void initExecutor() {
        // A cached pool starts threads as tasks arrive and reuses idle ones, with no upper bound
        // on the thread count.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void initFrameworkHandler() {
        scheduler = new HandlerScheduler();
    }

    @Override
    public void initPrompts() {
        FeedbackPromptManager feedback = new FeedbackPromptManager();
        OneTimePromptManagerImpl oneshot = new OneTimePromptManagerImpl(
                new SharedPrefsOneTimeDatastore(getApp()));
        UpgradePromptManagerImpl upgrade = new UpgradePromptManagerImpl(getApp(),
                new SharedPrefsNewestVersionStore(getApp()));
        LockoutPromptManager lockout = new LockoutPromptManager(app.getResources(),
                SpeedTestApplication.getAnalytics());

        // Combines the four managers into the single PromptCoordinator that purchases, the loader
        // and the event receiver share.
        promptManager = new CompositePromptManager(
                lockout,
                feedback,
                oneshot,
                upgrade
        );

        // Because it is registered here, server messages start reaching the prompts as soon as
        // initPrompts returns.
        testEventReceiver = new TestEventReceiver(promptManager,
                LocalBroadcastManager.getInstance(getApp()));
        testEventReceiver.register();
    }

    @Override
    public void initPurchases() {
        if (promptManager == null) {
            throw new IllegalStateException("Prompt manager not initialized");
        }
        // Purchases are wrapped in PurchaseDelegate so an unsupported purchase attempt shows a
        // feedback prompt through promptManager; initialize is called on the wrapper, which
        // forwards it.
        PurchaseService rawPurchases = buildPurchaseService();
        purchaseManager = new PurchaseDelegate(getApp(), rawPurchases, promptManager);
        purchaseManager.initialize();
    }

    @Override
    public void initView() {
        fontManager = new FontManager(app.getAssets(), app.getResources());
    }

    protected PurchaseService buildPurchaseService() {
        // A subclass can override this to return a different PurchaseService; the default builds
        // one from the engine's shared preferences.
        SharedPreferences prefs = SettingsStore.getPrefs(getApp());
        return new PurchaseServiceFactory().createPurchaseService(getApp(), prefs);
    }

    @Override
    public void initUi() {
        resultDisplay = new DisplayFactory().createDisplay(app);
    }

    @Override
    public void initLoader() {
        if (promptManager == null) {
            throw new IllegalStateException("Prompt manager not initialized");
        }
        // The loader is only constructed here; loading begins when a caller invokes start on it.
        loader = new LibraryLoadCoordinator(app, promptManager, SpeedTestApplication.getAnalytics());
    }

    @Override
    public void initNativeAds(SpeedTestEngine speedTest, SpeedTestHandler handler) {
        // Each argument is read now, so a field whose init has not run is passed as null;
        // getElapsedTimeCounter creates its counter if needed.
        adManager = AdManager.create(
                app,
                SpeedTestApplication.getAnalytics(),
                scheduler,
                executor,
                speedTest,
                handler,
                getPurchaseManager(),
                configProvider,
                app.getResources(),
                app.getResources().getDisplayMetrics(),
                getElapsedTimeCounter()
        );
    }

    @Override
    public void initAnalytics(Application app) {
        // Uses the app parameter, not the stored application.
        comscoreTracker = new ComscoreTracker(app);
    }

    @Override
    public void initTracker(Executor executor) {
        // The executor parameter, not the executor field, is handed to the tracker.
        tracker = new com.weldelio.zdbbmobiletracker.OptOutTracker(app, executor, null, "YOUR_TRACKER_APP_ID");
    }

    @Override
    public void initConfig() {
        // Config updates are posted through the scheduler field, which stays null unless
        // initFrameworkHandler ran first.
        configProvider = new ConfigHolder(scheduler);
    }

    @Override
    public void initBannerAds(SpeedTestHandler handler) {
        bannerAdReadiness = new BannerAdReadiness(handler);
    }

    /**
     * Volatile, like the tracker, config provider and scheduler fields, so a thread other than the
     * one that ran the init sees the written reference.
     */
    private volatile ExecutorService executor;

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    private PromptCoordinator promptManager;

    @Override
    public PromptCoordinator getPromptManager() {
        return promptManager;
    }

    private PurchaseService purchaseManager;

    @Override
    public PurchaseService getPurchaseManager() {
        return purchaseManager;
    }

    private FontManager fontManager;

    @Override
    public FontManager getFontManager() {
        return fontManager;
    }

    private ResultDisplay resultDisplay;

    @Override
    public ResultDisplay getResultDisplay() {
        return resultDisplay;
    }

    private TestEventReceiver testEventReceiver;
    private LibraryLoader loader;

    @Override
    public LibraryLoader getLoader() {
        if (loader == null) {
            throw new IllegalStateException("Loader not initialized");
        }
        return loader;
    }

    private AdManager adManager;

    @Override
    public AdManager getAdManager() {
        return adManager;
    }

    private ElapsedTimeCounter elapsedTimeCounter;

    @Override
    public ElapsedTimeCounter getElapsedTimeCounter() {
        if (elapsedTimeCounter == null) {
            // Created on first call rather than in an init method, so initNativeAds can use it
            // without another init step.
            elapsedTimeCounter = new ElapsedTimeCounter(ElapsedClock.getInstance());
        }
        return elapsedTimeCounter;
    }

    private ComscoreTracker comscoreTracker;

    @Override
    public ComscoreTracker getComscoreTracker() {
        return comscoreTracker;
    }

    private AppState appState;

    @Override
    public AppState getAppState() {
        if (appState == null) {
            appState = new AppState();
        }
        return appState;
    }

    private volatile com.weldelio.zdbbmobiletracker.OptOutTracker tracker;

    @Override
    public com.weldelio.zdbbmobiletracker.OptOutTracker getTracker() {
        return tracker;
    }

    private volatile ConfigProvider configProvider;
    private volatile Scheduler scheduler;

    @Override
    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

    private BannerAdReadiness bannerAdReadiness;

    @Override
    public BannerAdReadiness getBannerAdReadiness() {
        return bannerAdReadiness;
    }
}
