/*
 * Creates DFP native ad requests for the current ad unit id. The unit id comes from configuration:
 * the constructor registers a listener with the ConfigProvider and runs it once at once, so the
 * value reflects current config before any createAd call. Every later config event updates it
 * again. Each request gets a fresh composite tracker that reports to the global analytics trackers
 * and to a Dfp-labelled tracker.
 */
package com.dranenor.speedtest.nativead.google;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.framework.Listener;
import com.dranenor.speedtest.nativead.AdRequest;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.AnalyticsAdTracker;
import com.dranenor.speedtest.nativead.CompositeAdTracker;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.ConfigValues;

public class DfpAdProvider {

    private final Context context;
    private final DfpTargeting targeting;
    private final GoogleAnalyticsTracker analytics;
    private final DfpAdFactory adFactory;
    private final ConfigProvider config;

    /**
     * Also kept when config is null at construction, since onConfigUpdated leaves the field
     * unchanged in that case.
     */
    private String adUnitId = "/0000/example/native_ad_unit";

    public DfpAdProvider(Context context, GoogleAnalyticsTracker analytics, ConfigProvider config,
            DfpTargeting targeting) {
        this(context, analytics, config, new DfpAdFactory(), targeting);
    }

    public DfpAdProvider(Context context, GoogleAnalyticsTracker analytics, ConfigProvider config,
            DfpAdFactory adFactory, DfpTargeting targeting) {
        this.context = context;
        this.analytics = analytics;
        this.config = config;
        this.targeting = targeting;
        this.adFactory = adFactory;
        // configListener is already set here, because field initializers run before the
        // constructor body whatever their position in the class.
        config.addListener(configListener);
        configListener.onEvent(config);
    }

    public AdRequest createAd() {
        return adFactory.createAd(context, createTracker(), targeting, adUnitId);
    }

    protected AdTracker createTracker() {
        AdTracker globalTrackers = AnalyticsAdTracker.createGlobalTracker(analytics);
        AnalyticsAdTracker dfpAnalyticsTracker = new AnalyticsAdTracker(analytics, "Dfp");
        return new CompositeAdTracker(globalTrackers, dfpAnalyticsTracker);
    }

    protected void onConfigUpdated(ConfigProvider configProvider) {
        final ConfigValues cv = configProvider.getConfig();
        if (cv != null) {
            String unit = cv.getNativeAdUnitId();
            if (TextUtils.isEmpty(unit)) {
                // Fall back to the default ad unit when none is configured
                adUnitId = "/0000/example/native_ad_unit";
            } else {
                adUnitId = unit;
            }
        }
    }

    /**
     * Held in a field, so the provider keeps a reference to the listener it registers.
     */
    private final Listener<ConfigProvider> configListener = new DfpConfigListener(this);
}
