/*
 * Initializes the InMobi SDK once, at construction, and chooses the fetcher type from the result.
 * Each createFetcher call returns an InMobiNativeFetcher if initialization succeeded, or an
 * InMobiNotInitializedFetcher that always fails if it did not. Every fetcher gets a fresh tracker
 * that reports both to the global analytics tracker and to the InMobi-labelled one.
 */
package com.dranenor.speedtest.nativead.inmobi;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.inmobi.commons.InMobi;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AdRequest;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.AnalyticsAdTracker;
import com.dranenor.speedtest.nativead.CompositeAdTracker;

import java.util.concurrent.ExecutorService;

public class InMobiProvider {

    private static final String logTag = InMobiProvider.class.getSimpleName();

    /**
     * Fixed at construction; this class never retries a failed initialization.
     */
    private final boolean available;
    private final Scheduler scheduler;
    private final ExecutorService executor;
    private final GoogleAnalyticsTracker analytics;

    public InMobiProvider(
            Context context,
            Scheduler scheduler,
            ExecutorService executor,
            GoogleAnalyticsTracker analytics) {

        this.scheduler = scheduler;
        this.executor = executor;
        this.analytics = analytics;

        available = initSdk(context);
    }

    public AdRequest createFetcher() {

        if (available) {

            return new InMobiNativeFetcher(scheduler, executor, createTracker(analytics));

        } else {

            return new InMobiNotInitializedFetcher(scheduler, createTracker(analytics));
        }
    }

    /**
     * Initializes the InMobi SDK, catching and tracking any exception or VerifyError it raises.
     * @param context Application context
     * @return true if InMobi was initialized with no errors, false otherwise
     */
    private boolean initSdk(Context context) {

        boolean initialized;

        // VerifyError is an Error rather than an Exception, so it is named in the catch to keep it
        // from escaping the constructor.
        try {
            initialize(context);
            initialized = true;
        } catch (Exception | VerifyError e) {

            // The class name and message become the tracking label, for example
            // "java.lang.IllegalStateException: reason".
            String classAndMessage = e.getClass().getName() + ": " + e.getMessage();

            Log.w(logTag, "Failed to initialize InMobi: " + classAndMessage);

            AdTracker tracker = createTracker(analytics);
            tracker.trackWithLabel(AdEvent.InMobiInitializationError, classAndMessage);
            initialized = false;

        }

        return initialized;
    }

    /**
     * Protected so subclasses can replace the SDK call.
     */
    protected void initialize(Context context) {
        InMobi.initialize(context, "YOUR_INMOBI_APP_ID");
    }

    /**
     * Builds a new composite on each call, so each fetcher tracks through its own instance.
     */
    private AdTracker createTracker(GoogleAnalyticsTracker analytics) {
        return new CompositeAdTracker(
                AnalyticsAdTracker.createGlobalTracker(analytics),
                new InMobiTracker(analytics)
        );
    }
}
