package com.dranenor.speedtest.app;

import com.dranenor.speedtest.Callback;
import com.dranenor.speedtest.bannerad.BannerAdReadiness;
import com.dranenor.speedtest.nativead.AdManager;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.view.FontManager;
import com.dranenor.speedtestengine.config.ConfigProvider;

/**
 * The getters of AppComponents without the init methods, plus runWhenReady.
 */
public interface AppServiceProvider {
    void runWhenReady(Callback callback);
    ElapsedTimeCounter getNetworkMonitor();
    ComscoreTracker getAnalytics();
    AppState getStats();
    BannerAdReadiness getBannerAd();
    com.weldelio.zdbbmobiletracker.d getTracker();
    ConfigProvider getConfigProvider();
    PurchaseService getPurchaseManager();
    AdManager getNativeAd();
    FontManager getViewHelper();
}
