/*
 * Turns a ranked list of source names into one cascading request whose inner requests run in the
 * same order.
 */
package com.dranenor.speedtest.nativead;

import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.google.DfpAdProvider;
import com.dranenor.speedtest.nativead.inmobi.InMobiProvider;
import com.dranenor.speedtest.nativead.mopub.MoPubProvider;
import com.dranenor.speedtest.nativead.pubnative.PubNativeAdFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequestFactory {

    private final Scheduler scheduler;
    private final GoogleAnalyticsTracker analytics;

    // Providers
    private final InMobiProvider inmobiFactory;
    private final PubNativeAdFactory pubnativeFactory;
    private final MoPubProvider mopubFactory;
    private final DfpAdProvider googleFactory;

    public AdRequestFactory(
            Scheduler scheduler,
            GoogleAnalyticsTracker analytics,
            InMobiProvider inmobiFactory,
            PubNativeAdFactory pubnativeFactory,
            MoPubProvider mopubFactory,
            DfpAdProvider googleFactory
    ) {
        this.scheduler = scheduler;
        this.analytics = analytics;
        this.inmobiFactory = inmobiFactory;
        this.pubnativeFactory = pubnativeFactory;
        this.mopubFactory = mopubFactory;
        this.googleFactory = googleFactory;
    }

    /**
     * Null is treated as an empty list. Names with no provider are skipped, so ["dfp", "xx", "pn"]
     * yields a cascade of a DFP request followed by a PubNative request. An empty result still
     * returns a cascade, which records that it has no inner requests and then fails.
     */
    public AdRequest createRequest(List<String> prioritizedSources) {

        if (prioritizedSources == null) {
            prioritizedSources = Collections.emptyList();
        }

        List<AdRequest> requests = new ArrayList<AdRequest>();

        for (String source : prioritizedSources) {
            AdRequest request = createRequestFor(source);
            if (request != null) {
                requests.add(request);
            }
        }

        // Each call gets its own cascade tracker, which reports under the Casc source.
        return createCascade(CascadingAdRequest.createCascadeTracker(analytics), requests);
    }

    /**
     * Each call creates a fresh fetcher from the matching provider, since a request can only be
     * started once.
     */
    protected AdRequest createRequestFor(String source) {
        AdRequest result = null;
        // Null and empty names yield null, as do any names other than the four listed here.
        if (!TextUtils.isEmpty(source)) {
            if ("im".equals(source)) {
                result = inmobiFactory.createFetcher();
            } else if ("pn".equals(source)) {
                result = pubnativeFactory.createAdLoader();
            } else if ("mp".equals(source)) {
                result = mopubFactory.createFetcher();
            } else if ("dfp".equals(source)) {
                result = googleFactory.createAd();
            }
        }
        return result;
    }

    /**
     * Protected, so subclasses can supply a different cascade.
     */
    protected CascadingAdRequest createCascade(AdTracker tracker, List<AdRequest> requests) {
        return new CascadingAdRequest(scheduler, tracker, requests);
    }
}
