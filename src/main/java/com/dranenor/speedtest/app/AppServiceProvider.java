/*
 * Declares the read-only side of the app's shared services: getters for the timer, trackers, app
 * state, ad readiness, config, purchases, ads and fonts, with no init steps. Purchases come from
 * getPurchaseService here rather than getPurchaseManager, and registerCallback adds a Callback.
 */
package com.dranenor.speedtest.app;

import com.dranenor.speedtest.Callback;
import com.dranenor.speedtest.bannerad.BannerAdReadiness;
import com.dranenor.speedtest.nativead.AdManager;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.view.FontManager;
import com.dranenor.speedtestengine.config.ConfigProvider;

/**
 * The getters of AppComponents without the init methods, plus registerCallback.
 */
public interface AppServiceProvider {
    void registerCallback(Callback callback);
    ElapsedTimeCounter getElapsedTimeCounter();
    ComscoreTracker getComscoreTracker();
    AppState getAppState();
    BannerAdReadiness getBannerAdReadiness();
    com.weldelio.zdbbmobiletracker.OptOutTracker getTracker();
    ConfigProvider getConfigProvider();
    PurchaseService getPurchaseService();
    AdManager getAdManager();
    FontManager getFontManager();
}
