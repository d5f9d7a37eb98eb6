package com.dranenor.speedtest.app;

import android.app.Application;

import com.dranenor.speedtest.bannerad.BannerAdReadiness;
import com.dranenor.speedtest.nativead.AdManager;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.ui.ResultDisplay;
import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.dranenor.speedtest.view.FontManager;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.config.ConfigProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Each init method builds one component and each getter returns it. In DefaultAppComponents a
 * getter called before its init returns null. The exceptions are the loader, which throws, and the
 * elapsed-time counter and app state, which are created on first use.
 */
public interface AppComponents {
    public void initExecutor();
    public void initAnalytics(Application app);
    public void initNativeAds(SpeedTestEngine speedTest, SpeedTestHandler handler);
    public void initBannerAds(SpeedTestHandler speedTest);
    public void initTracker(Executor executor);

    void initFrameworkHandler();

    void initPrompts();

    void initPurchases();

    void initView();

    void initUi();

    void initLoader();

    public void initConfig();

    ExecutorService getExecutor();

    PromptCoordinator getPromptManager();

    PurchaseService getPurchaseManager();

    FontManager getFontManager();

    ResultDisplay getResultDisplay();

    LibraryLoader getLoader();
    AdManager getAdManager();
    ElapsedTimeCounter getElapsedTimeCounter();
    ComscoreTracker getComscoreTracker();
    AppState getAppState();
    com.weldelio.zdbbmobiletracker.OptOutTracker getTracker();
    ConfigProvider getConfigProvider();
    BannerAdReadiness getBannerAdReadiness();
}
