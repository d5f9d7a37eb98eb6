/*
 * Application subclass that builds the app's long-lived services at startup and hands them out to
 * activities and other code. onCreate publishes the static instance, creates the main handler,
 * configures the singleton engine, reads screen metrics, starts analytics and seeds the default
 * speed unit. initServices then builds everything else. Most service getters forward to
 * appDelegate, an AppComponents chosen by a string resource, so they work only after initServices
 * has run. Static helpers such as dpToPx, getAnalytics and getMainHandler reach the app through
 * the static instance field.
 */
package com.dranenor.speedtest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dranenor.delegates.Logger;
import com.dranenor.delegates.LogcatLogger;
import com.dranenor.speedtest.app.AnalyticsEventReporter;
import com.dranenor.speedtest.app.AppComponents;
import com.dranenor.speedtest.app.AppServiceProvider;
import com.dranenor.speedtest.app.AppState;
import com.dranenor.speedtest.app.ComscoreTracker;
import com.dranenor.speedtest.app.DefaultAppComponents;
import com.dranenor.speedtest.app.ElapsedTimeCounter;
import com.dranenor.speedtest.app.KeepScreenOnManager;
import com.dranenor.speedtest.app.TrackerSessionReporter;
import com.dranenor.speedtest.bannerad.BannerAdReadiness;
import com.dranenor.speedtest.nativead.AdManager;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtest.softfacade.SpeedTestController;
import com.dranenor.speedtest.softfacade.util.ResultSharer;
import com.dranenor.speedtest.ui.ResultDisplay;
import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.dranenor.speedtest.utils.ServiceStateMonitor;
import com.dranenor.speedtest.view.FontManager;
import com.dranenor.speedtestengine.BandwidthUnit;
import com.dranenor.speedtestengine.SettingsStore;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.dranenor.speedtestengine.SpeedTestHandler;
import com.dranenor.speedtestengine.PlaceholderResult;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.yuelong.wangsuceshi.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SpeedTestApplication extends Application implements AppServiceProvider {

    /**
     * Set first thing in onCreate. Before that, getMainHandler and initAnalytics return null and
     * dpToPx fails.
     */
    public static SpeedTestApplication instance = null;

    private MainHandler mainHandler = null;
    private GoogleAnalyticsTracker analytics = null;
    private Logger logger = null;
    private SpeedTestHandler engine = null;
    /**
     * The defaults of 320 and 1 hold until updateScreenMetrics runs in onCreate.
     */
    private int screenWidth = 320;
    private float screenDensity = 1;
    /**
     * Stays -1 until a caller stores a height through setBackgroundHeight.
     */
    private int backgroundHeight = -1;

    private KeepScreenOnManager keepScreenOnManager;

    private SpeedTestController speedTestController;
    
    /**
     * Assigned once in initAppDelegate; volatile, so other threads that read it see the assigned
     * object.
     */
    private volatile AppComponents appDelegate;
    
    /**
     * Throws ClassCastException if the application class does not implement AppServiceProvider.
     */
    public static AppServiceProvider fromActivity(Activity activity) {
        return (AppServiceProvider) activity.getApplication();
    }
    
    /**
     * Activities go through their Application, and any other context through
     * getApplicationContext, which must also be an AppServiceProvider.
     */
    public static AppServiceProvider fromContext(Context context) {
        return (context instanceof Activity) ? fromActivity((Activity) context) : (AppServiceProvider) context.getApplicationContext();
    }

    @Override
    public void onCreate() {

        // Assigned before super.onCreate and everything else, so static helpers called during
        // startup, including initAnalytics, find the instance.
        instance = this;
        // Created on the thread running onCreate, so runnables posted to it, such as
        // ScreenStarter, run on that thread.
        mainHandler = new MainHandler(this);

        super.onCreate();
        
        // ----------------------------
        // Start up the background task
        // ----------------------------
        new StartupTask(this).execute();

        // The engine singleton is activated, initialized with the application context and limited
        // to 5 location updates before any test handler is built.
        SpeedTestEngine engine = SpeedTestEngine.getInstance();
        engine.setActive(true);
        engine = SpeedTestEngine.getInstance();
        engine.init(getApplicationContext());
        engine.setMaxLocationUpdates(5);
        
        // Density must be read before it is handed to the engine as its speed factor. For example,
        // a density of 2.0 gives a factor of 2.0.
        updateScreenMetrics();
        engine.setSpeedFactor(screenDensity);
        // Starts the analytics session now, and later getAnalytics calls return this same tracker.
        initAnalytics();

        resultSharer = new ResultSharer(getApplicationContext());

        // -1 is the default for a missing preference, so Mbps is stored only when no unit has been
        // saved yet, and a unit the user chose survives later starts.
        if (SettingsStore.getIntPref(getApplicationContext(), "speedUnitIndex", -1) == -1) {
            instance.setSpeedUnit(BandwidthUnit.Mbps);
        }

        // Builds the delegate and every service that depends on it. Getters that forward to
        // appDelegate throw NullPointerException before this has run.
        initServices();
    }

    private void initServices() {
        initAppDelegate();

        // The executor comes first because initTracker receives appDelegate.getExecutor(), and the
        // test handler below reuses the same executor.
        appDelegate.initExecutor();
        appDelegate.initFrameworkHandler();
        appDelegate.initConfig();
        appDelegate.initAnalytics(this);
        appDelegate.initTracker(appDelegate.getExecutor());
        
        // The monitor receives service-state changes from the telephony service and is later
        // passed to the SpeedTestHandler.
        ServiceStateMonitor stateMonitor = new ServiceStateMonitor();
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(stateMonitor, PhoneStateListener.LISTEN_SERVICE_STATE);

        keepScreenOnManager = new KeepScreenOnManager();

        // Created before the handler because it is both a constructor argument of the handler and
        // one of its listeners.
        speedTestController = new SpeedTestController();

        appDelegate.initPrompts();
        appDelegate.initPurchases();
        appDelegate.initView();
        appDelegate.initUi();

        // ---------------------------------------------------------
        // Begin loading resources and set initial application state
        // ---------------------------------------------------------
        ResultDisplay resultDisplay = appDelegate.getResultDisplay();
        // The result display is read only after initUi. A PlaceholderResult fills it until a real
        // result arrives.
        resultDisplay.showResult(new PlaceholderResult());

        // The loader must exist before it is started and before the test handler receives it as a
        // constructor argument.
        appDelegate.initLoader();

        appDelegate.getLoader().start();

        // -----------------------
        // Set up the test handler
        // -----------------------
        engine = new SpeedTestHandler(this, new AnalyticsEventReporter(getAnalytics()),
                new TrackerSessionReporter(appDelegate.getTracker()), speedTestController, stateMonitor, appDelegate.getExecutor(),
                appDelegate.getLoader(), appDelegate.getConfigProvider());

        // Both the controller and the keep-screen-on manager listen to the handler, and the
        // controller was also passed in to its constructor.
        engine.addListener(speedTestController);

        engine.addListener(keepScreenOnManager);

        // Ad setup comes after the handler because it needs both the engine singleton and the
        // handler just assigned to the engine field.
        appDelegate.initNativeAds(SpeedTestEngine.getInstance(), engine);
        appDelegate.initBannerAds(engine);

        // ScreenStarter resets the display 2000 ms after startup, on the main handler's thread.
        mainHandler.postDelayed(new ScreenStarter(this, resultDisplay), 2000);

        // Sets up the droidparts injector with the application context once the services exist.
        org.droidparts.Injector.setUp(getApplicationContext());

    }

    /**
     * Reads a class name from a string resource. An empty name selects DefaultAppComponents;
     * otherwise the class is loaded by name and built through a public constructor taking
     * SpeedTestApplication. Any reflection failure is rethrown as a RuntimeException with the
     * cause attached, which aborts onCreate.
     */
    private void initAppDelegate() {
        String className = getString(R.string.klass_app_delegate);
        if (TextUtils.isEmpty(className)) {
            appDelegate = new DefaultAppComponents(this);
        } else {
            try {
                Class<?> appDelegateClass = Class.forName(className);
                Constructor<?> appDelegateConstructor = appDelegateClass.getConstructor(SpeedTestApplication.class);
                appDelegate = (AppComponents) appDelegateConstructor.newInstance(this);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Failed to find application delegate", e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Incorrect constructor signature", e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Failed to instantiate", e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to instantiate", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Failed to instantiate", e);
            }
        }
    }

    /**
     * Width is the shorter side, so it does not change with orientation: a 1080x1920 screen gives
     * 1080 in both portrait and landscape.
     */
    public void updateScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDensity = metrics.density;
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public SpeedTestHandler getEngine() {
        return engine;
    }

    public SpeedTestController getSpeedTestController() {
        return speedTestController;
    }

    public KeepScreenOnManager getKeepScreenOnManager() {
        return keepScreenOnManager;
    }

    @Override
    public ElapsedTimeCounter getElapsedTimeCounter() {
        return appDelegate.getElapsedTimeCounter();
    }

    @Override
    public ComscoreTracker getComscoreTracker() {
        return appDelegate.getComscoreTracker();
    }

    @Override
    public AppState getAppState() {
        return appDelegate.getAppState();
    }

    @Override
    public BannerAdReadiness getBannerAdReadiness() {
        return appDelegate.getBannerAdReadiness();
    }

    @Override
    public com.weldelio.zdbbmobiletracker.OptOutTracker getTracker() {
        return appDelegate.getTracker();
    }

    @Override
    public ConfigProvider getConfigProvider() {
        return appDelegate.getConfigProvider();
    }

    /**
     * Created on the first request and reused afterwards.
     */
    public Logger getLogger() {
        if (logger == null) {
            logger = new LogcatLogger();
        }

        return logger;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Truncates density times dp. The special case keeps 1 dp from becoming 0 px on low-density
     * screens: at density 0.75 it gives 1 instead of 0. At density 1.5, 10 dp gives 15. Other
     * fractions still round down, so 2 dp at 0.75 gives 1.
     */
    public static int dpToPx(float dp) {
        float density = instance.getResources().getDisplayMetrics().density;

        return dp == 1 && density < 1 ? 1 : (int) (density * dp);
    }

    public PromptCoordinator getUserPrompt() {
        return appDelegate.getPromptManager();
    }

    @Override
    public PurchaseService getPurchaseService() {
        return appDelegate.getPurchaseManager();
    }

    @Override
    public AdManager getAdManager() {
        return appDelegate.getAdManager();
    }

    @Override
    public FontManager getFontManager() {
        return appDelegate.getFontManager();
    }

    /**
     * Returns null when no instance exists yet. Otherwise it creates the shared tracker and starts
     * its session only on the first call, caching the tracker in the instance's analytics field.
     */
    private static GoogleAnalyticsTracker initAnalytics() {

        if (instance == null) {
            return null;
        }

        if (instance.analytics == null) {
            GoogleAnalyticsTracker client = instance.analytics = GoogleAnalyticsTracker.getInstance();
            client.startNewSession("UA-00000000-0", 60, instance.getApplicationContext());
        }

        return instance.analytics;
    }

    /**
     * Goes through initAnalytics, so repeated calls return the cached tracker and start no new
     * session.
     */
    public static GoogleAnalyticsTracker getAnalytics() {
        return initAnalytics();
    }

    /**
     * Null until onCreate has set the instance.
     */
    public static Handler getMainHandler() {
        return instance != null ? instance.mainHandler : null;
    }

    private ResultSharer resultSharer;

    public ResultSharer getResultSharer() {
        return resultSharer;
    }

    /**
     * Reads the stored unit index, falls back to the Mbps code when nothing is stored, and maps
     * the index through BandwidthUnit.fromIndex.
     */
    public BandwidthUnit getSpeedUnit() {
        int index = SettingsStore.getIntPref(getApplicationContext(), "speedUnitIndex",
                BandwidthUnit.Mbps.getCode());

        return BandwidthUnit.fromIndex(index);
    }

    /**
     * Stored under the same key that getSpeedUnit reads and onCreate checks.
     */
    public void setSpeedUnit(BandwidthUnit unit) {
        SettingsStore.setIntPref(getApplicationContext(), "speedUnitIndex", unit.getCode());
    }

    public void onActivityResume(Activity activity) {
        appDelegate.getPurchaseManager().startPurchase(activity);
    }

    /**
     * Forwards the activity result to the purchase service and returns that service's boolean.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return appDelegate.getPurchaseManager().onActivityResult(requestCode, resultCode, data);
    }

    public boolean isOnboarding() {
        return appDelegate.getPurchaseManager().isPurchased();
    }

    /**
     * One adapter serves as both a purchase listener and the ad manager's listener, so purchase
     * updates and ad changes invoke the same callback. Each call builds a new adapter and adds it
     * to the purchase service.
     */
    @Override
    public void registerCallback(Callback callback) {
        CallbackAdapter dispatcher = new CallbackAdapter(callback);
        appDelegate.getPurchaseManager().addListener(dispatcher);
        appDelegate.getAdManager().setListener(dispatcher);
    }

    /**
     * Changes only views whose layout params are margin params and leaves others untouched. When
     * request is false, the new margin waits for the next layout pass.
     */
    public static void setTopMargin(int margin, View view, boolean request) {
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mLayoutParams.topMargin = margin;
            if (request) {
                view.requestLayout();
            }
        }
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    /**
     * Skips null and already recycled bitmaps. System.gc only asks the VM to collect, and the VM
     * may ignore it.
     */
    public static void recycleBitmap(Bitmap b, boolean requestGc) {
        if (b != null && !b.isRecycled()) {
            b.recycle();

            if (requestGc) {
                System.gc();
            }
        }
    }
    
}
