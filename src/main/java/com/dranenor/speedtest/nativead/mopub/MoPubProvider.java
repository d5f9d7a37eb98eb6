/*
 * Creates MoPub fetchers, each with a new tracker that reports both to the global analytics
 * tracker and to a MoPub-labelled one.
 */
package com.dranenor.speedtest.nativead.mopub;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AdRequest;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.AnalyticsAdTracker;
import com.dranenor.speedtest.nativead.CompositeAdTracker;

public class MoPubProvider {

    private final Context context;
    private final Scheduler scheduler;
    private final GoogleAnalyticsTracker analytics;

    public MoPubProvider(Context context, Scheduler scheduler, GoogleAnalyticsTracker analytics) {
        this.context = context;
        this.scheduler = scheduler;
        this.analytics = analytics;
    }

    public AdRequest createFetcher() {

       return new MoPubFetcher(context, scheduler, createTracker());
    }

    /**
     * Protected so subclasses can supply a different tracker; it is called once per fetcher.
     */
    protected AdTracker createTracker() {

        return new CompositeAdTracker(
                AnalyticsAdTracker.createGlobalTracker(analytics),
                new AnalyticsAdTracker(analytics, "MoPub")
        );
    }
}
