/*
 * Runs one speed test session from start to finish: preparation, server choice, engine run and
 * result posting. prepareEngine first waits for the native library loader to report in, which
 * creates the JNI command loop. It then fetches the server list if needed and calls onPrepared,
 * which starts a ServerSelector and, on a second call, reports preparation as done. startTest
 * builds a SpeedTestResult for the chosen server and starts either a v3 (TCP) or v2 (HTTP) runner.
 * Helper listener objects get a reference to this handler and call back into its package-private
 * methods, such as onPrepared, onTestsComplete, onTestError and fallbackToV2. The engineBusy,
 * testStarted, pingStarted and preparationSuccess flags are shared between these steps and block
 * overlapping runs.
 */
package com.dranenor.speedtestengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.dranenor.compatibility.CompatibilityHelper;
import com.dranenor.compatibility.HardwareInfo;
import com.dranenor.compatibility.SignalStrengths;
import com.dranenor.delegates.Action;
import com.dranenor.delegates.ResultFilter;
import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.error.TestPhase;
import com.dranenor.framework.HandlerScheduler;
import com.dranenor.framework.Listener;
import com.dranenor.speedtest.app.AppVersionInfo;
import com.dranenor.speedtest.app.ResultSubmitter;
import com.dranenor.speedtest.app.LibraryLoader;
import com.dranenor.speedtest.suite.SuiteConfig;
import com.dranenor.speedtest.v3suite.JniCommandLoop;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.TestSuiteConfig;
import com.dranenor.speedtestengine.server.DisplayQueryAppender;
import com.dranenor.speedtestengine.tasks.IpRefreshTask;
import com.dranenor.zwanooutils.ResultPostTask;
import com.dranenor.zwanooutils.ResultPostTaskFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Coordinates otherwise siloed logic between pinging the speedtest servers (ping) and initiating the actual speedtest
 * (engine).
 */
public class SpeedTestHandler implements LocationUpdateListener {
    /**
     * Phase tag for errors raised before any test traffic, such as a missing server or a failed
     * server-list request.
     */
    protected static final TestPhase preparationError = TestPhase.PREPARATION;
    /**
     * Static, so the permission check runs at most once per process, whichever handler asks first;
     * see hasWifiStatePermission().
     */
    private static boolean wifiStatePermissionChecked = false;
    /**
     * Stays false if the permission check threw, and is never rechecked after that.
     */
    private static boolean wifiStatePermitted = false;
    private final SimOperatorMapper simMapper;
    private final LibraryLoader libraryLoader;
    /**
     * When accepts(this) returns true, buildTestResult() leaves the new engine unstarted, so
     * resumeEngine() has to be called from outside.
     */
    ResultFilter delegate;
    private final ConfigProvider configProvider;
    TestListenerList listeners = new TestListenerList();
    private final Context appContext;
    final StatsRecorder statsRecorder;
    private final ResultSubmitter resultPoster;
    private final ExecutorService executor;
    /**
     * At most one selector is referenced at a time; a replaced or cleared selector is cancelled
     * after the field stops pointing at it.
     */
    private ServerSelector pinger;
    /**
     * Assigned by startEngine(); releaseEngine() nulls it before cancelling, so resumeEngine()
     * needs a build step first.
     */
    private TestRunner engine;
    ServerSelectorListener pingListener;
    SpeedTestEventHandler engineListener;
    IpRefreshTask ipRefreshTask;
    /**
     * Last-resort choice in getSelectedServer() for the Engine and UserAuto modes, tried before
     * the first database server.
     */
    Server defaultServer;
    /**
     * Moves Unregistered, Registering, Waiting, Loaded; only ensureRegistered() and onRegistered()
     * change it.
     */
    private RegistrationState registrationState = RegistrationState.Unregistered;
    /**
     * True from prepareEngine() until onPrepared() reports done, and from startTest() until
     * onTestsComplete() or onTestError(); both entry points do nothing while it is set.
     */
    boolean engineBusy = false;
    /** True once the server list has been fetched. */
    boolean preparationSuccess = false;
    /**
     * Cache filled by getSelectedServer(); the select methods null it so the next lookup resolves
     * again under the new mode.
     */
    private Server selectedServer = null;
    /**
     * Incremented once for each startTest() call that gets past the busy and started guard.
     */
    private int attemptCount = 0;
    private BandwidthUnit speedUnit = BandwidthUnit.Mbps;
    private boolean internalTest = false;
    private String internalTestLabel = null;
    boolean debugLogging = false;
    /**
     * Holds the result of the test in progress; after posting it is replaced by a copy that seeds
     * the next test.
     */
    SpeedTestResult testResult = null;
    /**
     * Created on the thread that builds the handler; the v3 runner schedules work through it via
     * HandlerScheduler.
     */
    Handler handler = new Handler();
    /**
     * Keeps the server and protocol of the current run so fallbackToV2() can rebuild the engine
     * for the same server.
     */
    final PendingTestState engineState = new PendingTestState();
    private Action completionListener;
    /**
     * One-shot: set only by fallbackToV2() and cleared by the next startEngine() call.
     */
    private boolean fallbackRequested = false;
    /**
     * Read only in UserExplicit mode, which selectServerById() sets together with this id.
     */
    private long userExplicitServerId;
    /**
     * Per-test config set in buildTestResult() and nulled in onTestsComplete() and onTestError();
     * addTestResultParams() reads it, so posting must happen before it is cleared.
     */
    private TestSuiteConfig serverConfig;
    /**
     * Decides how getSelectedServer() resolves a server; Engine until a user selection method is
     * called.
     */
    private TestTrigger serverSelectionMode = TestTrigger.Engine;
    // guard against multiple starts during the same prepare phase
    boolean pingStarted = false;
    /**
     * Guards startTest() against a second start; also decides whether onTestError() counts a test
     * failure in the stats.
     */
    boolean testStarted = false;
    /**
     * Cleared by prepareEngine(); when true, onPrepared() finishes preparation without pinging.
     */
    boolean resetPending = false;
    // location that was pending a server list fetch (if any)
    Location pendingLocation = null;
    boolean serverListHandled = false;
    /**
     * Once true, retrieveServerList() only records the location as pending; the catch block there
     * clears it again on failure.
     */
    boolean serverListRequested = false;
    /**
     * Set together with pendingLocation when a server-list request is already outstanding.
     */
    boolean locationPending = false;
    // jni subsystems for engine v3
    private JniCommandLoop commandLoop;
    /**
     * Handed to the library loader by ensureRegistered(); when it fires, onRegistered() runs.
     */
    private Listener<LibraryLoader> libraryLoadListener = new LibraryLoadListener(
            this);
    /**
     * Attached to each IpRefreshTask created by startIpRefresh().
     */
    private final Listener<IpRefreshTask> ipRefreshListener = new IpRefreshListener(
            this);

    /**
     * Registers this handler with the SpeedTestEngine singleton and snapshots its debug flag,
     * which prepareEngine() and startTest() read again later.
     */
    public SpeedTestHandler(Context context, StatsRecorder statsHelper,
            ResultSubmitter poster, ResultFilter delegate,
            SimOperatorMapper simMapper, ExecutorService executor,
            LibraryLoader libraryLoader, ConfigProvider configProvider) {
        // A delegate is required, because resumeIfNotAccepted() calls it without a null check.
        if (delegate == null) {
            throw new NullPointerException("Needs delegate");
        }
        appContext = context;
        statsRecorder = statsHelper;
        resultPoster = poster;
        this.executor = executor;
        this.delegate = delegate;
        this.configProvider = configProvider;
        SpeedTestEngine.getInstance().addDelegate(this);
        debugLogging = SpeedTestEngine.getInstance().isDebug();
        this.simMapper = simMapper;
        this.libraryLoader = libraryLoader;
    }

    /**
     * Called when onPrepared() finishes preparation, after the listeners are told.
     */
    public void setListener(Action listener) {
        completionListener = listener;
    }

    public void addListener(TestListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Returns whatever the listener list reports for the removal.
     */
    public boolean removeListener(TestListener listener) {
        return listeners.removeListener(listener);
    }

    /**
     * Prepares the engine, retrieving the server list if it has not been fetched yet.
     */
    public void prepareEngine() {
        // Refreshed on each call so a debug toggle in the engine takes effect without rebuilding
        // the handler.
        debugLogging = SpeedTestEngine.getInstance().isDebug();
        Log.d("SpeedTestDebug", "SpeedTestHandler:prepareEngine: mPreperationSuccess=" + preparationSuccess + " mEngineBusy=" + engineBusy);
        // ensureRegistered() runs first and regardless of engineBusy, so the first call starts
        // registration even if it then returns without preparing.
        if (ensureRegistered() && !engineBusy) {
            resetPending = false;
            listeners.notifyPreparing();
            engineBusy = true;
            // Once the server list is known, preparation goes straight to the ping stage;
            // otherwise a fetch starts from the engine's current location.
            if (preparationSuccess) {
                onPrepared();
            } else {
                // If a request is already outstanding this only stores the location as pending,
                // and engineBusy stays true.
                retrieveServerList(
                        SpeedTestEngine.getInstance().getLocation());
            }
        }
    }

    /**
     * Two-stage: the first call (pingStarted false) starts pinging, and a later call (pingStarted
     * true) clears engineBusy and reports done. For example, prepareEngine() leads to
     * onPrepared(), which starts the ping; when called again it notifies the listeners and the
     * completion action. With resetPending set, the ping stage is skipped.
     */
    final void onPrepared() {
        if (resetPending || pingStarted) {
            engineBusy = false;
            listeners.notifyPrepared();
            if (completionListener != null) {
                completionListener.perform();
            }
        } else {
            pingStarted = true;
            pingClosestServers();
        }
    }

    /**
     * Ignored while engineBusy is set, which includes the whole preparation phase, and while a
     * test is already running.
     */
    public void startTest() {
        debugLogging = SpeedTestEngine.getInstance().isDebug();
        if (!engineBusy && !testStarted) {
            testStarted = true;
            statsRecorder.onTestBegin();
            attemptCount += 1;
            engineBusy = true;
            // The poster is reset and the server selector cancelled before the result is built, so
            // pinging does not run alongside the test.
            resultPoster.reset();
            stopPinging();
            buildTestResult();
        }
    }

    /**
     * Calls resumeEngine() once prepared, unless the delegate accepts this handler.
     */
    private void resumeIfNotAccepted() {
        // Without a fetched server list the engine is built but not started here.
        if (preparationSuccess && !delegate.accepts(this)) {
            resumeEngine();
        }
    }

    // //////////////////// ENGINE BUILDER FORWARDERS
    private Location getLocation() {
        return SpeedTestEngine.getInstance().getLocation();
    }

    private LocationProvider getLocationSource() {
        return SpeedTestEngine.getInstance().getLocationSource();
    }

    private NetworkType getConnectionType() {
        return connectionTypeOf(SpeedTestEngine.getInstance().getContext());
    }

    /**
     * Wi-Fi is checked first; otherwise an active WiMAX network maps to WiMax, and anything else
     * goes through the legacy network-type id. Any exception is logged and the result is Unknown.
     */
    public static NetworkType connectionTypeOf(Context context) {
        NetworkType result = NetworkType.Unknown;

        if (SpeedTestEngine.isWifiConnected(context)) {
            result = NetworkType.Wifi;
        } else {
            try {
                NetworkInfo active = SpeedTestEngine.getActiveNetworkInfo(context);
                if (active != null && active.getType() == ConnectivityManager.TYPE_WIMAX)
                    result = NetworkType.WiMax;
                else
                    result = NetworkType.fromLegacyId(SpeedTestEngine.getNetworkType(context));
            } catch (Exception ex) {
                SpeedTestEngine.getInstance().getLogger().error("SpeedTestHandler", ex.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none; it is sent as "dct".
     */
    private int getNetworkType() {
        final NetworkInfo info = SpeedTestEngine.getActiveNetworkInfo(SpeedTestEngine.getInstance().getContext());
        if (info != null)
            return info.getType();
        else
            return -1;
    }

    // //////////////////// /ENGINE BUILDER FORWARDERS

    /**
     * Creates and starts a {@link ServerSelector} for the known servers, then cancels the previous one.
     */
    private void pingClosestServers() {
        // The new selector is built and started before the old one is cancelled, so the field
        // never points at a cancelled selector.
        pingListener = null;
        final ServerSelector oldPinger = pinger;
        Location location = getLocation();
        if (location == null) {
            // With no known location, a blank Location with 0,0 coordinates is used so the
            // selector still gets a value.
            location = new Location("Fake");
        }
        if (debugLogging) {
            Log.v(
                    "SpeedTestHandler",
                    String.format("pingClosestServers using lat=%f lon=%f",
                            location.getLatitude(), location.getLongitude()));
        }
        // Gives the selector its own list of the servers stored in the database.
        List<Server> servers = new ArrayList<Server>(
                ResultsDatabase.getServers());

        TestSuiteConfig config = SpeedTestEngine.INSTANCE.getConfig();
        pinger = new ServerSelector(executor, commandLoop, config, servers);
        pingListener = new PingCompletionListener(this);
        pinger.setListener(pingListener);
        // Tells listeners how many ping rounds the configured suite will run.
        listeners.notifyStepChanged(config.getRounds());
        pinger.start();

        if (oldPinger != null) {
            oldPinger.cancel();
        }
    }

    /**
     * Cancels any running server selection; startTest() uses it before building the test.
     */
    public void stopPinging() {
        clearPinger();
    }

    /**
     * Builds the test result for the selected server and starts the engine.
     */
    private void buildTestResult() {
        // Config built from the engine's current config and held for this test; startEngine() and
        // the result parameters both read it.
        serverConfig = new TestSuiteConfig(SpeedTestEngine.INSTANCE.getConfig());
        Location location = getLocation();
        LocationProvider source = getLocationSource();

        // The return value is ignored; the call is made only so that selectedServer gets filled
        // in.
        getSelectedServer(); // sets selectedServer
        if (selectedServer == null) {
            // This error code also clears preparationSuccess in onTestError(), which forces a new
            // server-list fetch on the next prepare.
            onTestError(new TestError(preparationError,
                    ErrorCode.COULD_NOT_DOWNLOAD_SERVERS));
            return;
        }

        testResult = new SpeedTestResult();
        // Records the connection state at the start of the test; onTestsComplete() later stores
        // the matching post-test values.
        testResult.setPreConnectionType(SpeedTestEngine.getCurrentNetworkType());
        testResult.setConnectionType(getConnectionType());
        testResult.setActiveNetworkType(getNetworkType());
        if (location != null) {
            testResult.setLatitude(location.getLatitude());
            testResult.setLongitude(location.getLongitude());
            testResult.setLocationAccuracy(location.getAccuracy());
            testResult.setLocationProvider(source);
        }
        testResult.setServerId(selectedServer.getId());
        testResult.setServerName(selectedServer.getName());
        testResult.setServerUrl(selectedServer.getUrl());
        testResult.setInternalIp(SettingsStore.getLocalInetAddress());
        // External IP comes from the "MyIp" preference and falls back to "unknown" when that
        // preference is not set.
        testResult.setExternalIp(SettingsStore.getStringPref("MyIp", "unknown"));

        try {
            // putString takes the value first and the key second. The cell id (-1 when none) is
            // stored twice: formatted under "StartCell" and as a plain integer under
            // "StartCell_Int", which is later sent as start_cell_id.
            int cellId = getCellId();
            testResult.putString(
                    SpeedTestEngine.formatCellId(cellId),
                    "StartCell");
            testResult.putString(Integer.toString(cellId), "StartCell_Int");
        } catch (JSONException e) {
            SpeedTestEngine.getInstance().getLogger().errorWithCause("SpeedTestHandler",
                    "JSON Data error in TestResult", e);
        }

        testResult.setDate(new Date());

        // For internal tests the server URL and name set above are overwritten.
        if (internalTest) {
            testResult.setServerUrl(internalTestLabel);
            testResult.setServerName("Test Internal");
        }

        // Wi-Fi details are recorded only when ACCESS_WIFI_STATE is granted.
        if (hasWifiStatePermission()) {
            WifiState state = new WifiState(SpeedTestEngine.getInstance().getContext());
            testResult.setWifiSsid(state.getSsid());
            testResult.setWifiBssid(state.getBssid());
            testResult.setWifiSecure(state.isSecured());
            testResult.setWifiRssi(Integer.toString(state.getRssi()));
        }

        // startEngine() assigns the engine field, and resumeIfNotAccepted() can use it, so this
        // order must hold.
        startEngine(selectedServer);

        // Listeners hear of the start once the engine exists, which may be before it actually runs
        // if the delegate accepts the handler.
        listeners.notifyTestsStarted();
        Log.i("SpeedTestHandler", "Testing to " + selectedServer.getId());

        resumeIfNotAccepted();
    }

    /**
     * The flag is set before the try block, so a failed check is never retried and the cached
     * false result stands for the rest of the process.
     */
    private boolean hasWifiStatePermission() {
        if (!wifiStatePermissionChecked) {
            wifiStatePermissionChecked = true;
            try {
                Context context = SpeedTestEngine.getInstance().getContext();
                if (context.getPackageManager().checkPermission(
                        Manifest.permission.ACCESS_WIFI_STATE,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    wifiStatePermitted = true;
                } else {
                    wifiStatePermitted = false;
                }

                if (debugLogging) {
                    SpeedTestEngine
                            .getInstance()
                            .getLogger()
                            .verbose("SpeedTestHandler",
                                    String.format("ACCESS_WIFI_STATE %s",
                                            wifiStatePermitted ? "enabled" : "not enabled"));
                }
            } catch (Exception e) {
                SpeedTestEngine.getInstance().getLogger()
                        .errorWithCause("SpeedTestHandler",
                                "Failed to check ACCESS_WIFI_STATE permission", e);
            }
        }

        return wifiStatePermitted;
    }

    /**
     * Engine mode tries the stored favorite, then defaultServer. UserAuto keeps any cached choice,
     * else uses defaultServer. UserExplicit looks up the id again on every call. If all of these
     * leave nothing, the first database server is used, or null when the list is empty. Example:
     * Engine mode with favorite 42 that the lookup does not find, and no defaultServer, gives
     * servers.get(0).
     */
    public Server getSelectedServer() {
        switch (serverSelectionMode) {
            case Engine:
                if (selectedServer == null) {
                    // check for favorite server
                    long favoriteServerId = SettingsStore.getLongPref(
                            "FavoriteServerId", -1);
                    if (favoriteServerId > -1) {
                        selectedServer = ResultsDatabase
                                .getServerById(favoriteServerId);
                    }
                }
                if (selectedServer == null) {
                    selectedServer = defaultServer;
                }
                break;
            case UserAuto:
                // ensure that we have a server selected
                if (selectedServer == null) {
                    selectedServer = defaultServer;
                }
                break;
            case UserExplicit:
                // With id -1 the existing selection is kept, and that is null right after
                // selectServerById().
                if (userExplicitServerId > -1) {
                    selectedServer = ResultsDatabase
                            .getServerById(userExplicitServerId);
                }
                break;
        }

        if (selectedServer == null) {
            final List<Server> servers = ResultsDatabase.getServers();
            if (servers.size() > 0) {
                selectedServer = servers.get(0);
            }
        }

        return selectedServer;
    }

    /**
     * Takes effect on the next getSelectedServer() call, because the cache is cleared here.
     */
    public void selectServerById(long id) {
        serverSelectionMode = TestTrigger.UserExplicit;
        userExplicitServerId = id;
        selectedServer = null;
    }

    public void selectAutoServer() {
        serverSelectionMode = TestTrigger.UserAuto;
        selectedServer = null;
    }

    /**
     * Read by getSelectedServer() in Engine mode and sent as "serverid" in the server-list
     * request.
     */
    public void saveFavoriteServerId(long id) {
        SettingsStore.setLongPref("FavoriteServerId", id);
    }

    public Server getFavoriteServer() {
        long favoriteServerId = SettingsStore.getLongPref("FavoriteServerId",
                -1);
        return favoriteServerId > -1 ? ResultsDatabase
                .getServerById(favoriteServerId) : null;
    }

    public void loadSpeedUnit() {
        speedUnit = readSpeedUnit();
    }

    /**
     * A missing preference gives index 0.
     */
    protected BandwidthUnit readSpeedUnit() {
        final int index = SettingsStore
                .getIntPref(SpeedTestEngine.getInstance().getContext(),
                        "speedUnitIndex", 0);
        return BandwidthUnit.fromIndex(index);
    }

    public SpeedTestResult getTestResult() {
        return testResult;
    }

    /**
     * Starts the engine built by startEngine(); it does nothing to build one itself.
     */
    public void resumeEngine() {
        engine.start();
    }

    /**
     * All speed tests are now complete.
     */
    final void onTestsComplete() {
        // final results are complete
        if (debugLogging) {
            Log.v("SpeedTestHandler", "testsComplete()");
        }
        // The end cell and the operator MCC/MNC are captured after the run, to go with the start
        // cell recorded before it.
        try {
            testResult
                    .putString(
                            SpeedTestEngine.formatCellId(getCellId()),
                            "EndCell");
            testResult.putString(getNetworkOperator(), "MccMnc");
        } catch (JSONException e) {
            SpeedTestEngine.getInstance().getLogger()
                    .errorWithCause("SpeedTestHandler",
                            "JSON Data error in TestResult", e);
        }

        testResult.setPostConnectionType(SpeedTestEngine.getCurrentNetworkType());
        testResult.setPostInternalIp(SettingsStore.getLocalInetAddress());

        statsRecorder.onTestOk();

        // The flags are cleared before posting, so a new startTest() is accepted even while the
        // upload is still running.
        engineBusy = false;
        testStarted = false;

        clearIpRefreshTask();

        // Must come before serverConfig is nulled, because addTestResultParams() reads the
        // config's thread counts and server id.
        postResultData();

        serverConfig = null;

        listeners.notifyTestsFinished();
    }

    /**
     * The field is nulled before cancel(), so any callback fired during cancellation already sees
     * no engine.
     */
    final void releaseEngine() {
        engineListener = null;
        TestRunner temp = engine;
        engine = null;
        if (temp != null) {
            temp.cancel();
        }
    }

    /**
     * Same detach-then-cancel order as releaseEngine().
     */
    final void clearPinger() {
        pingListener = null;
        ServerSelector temp = pinger;
        pinger = null;
        if (temp != null) {
            temp.cancel();
        }
    }

    private void clearIpRefreshTask() {
        ipRefreshTask = null;
    }

    /**
     * Joins pairs with "&", skipping null pairs and sending null values as empty. Values are
     * URL-encoded and names are not. For example, [("a","x y"), null, ("b", null)] gives
     * "a=x+y&b=". Any exception gives "". It is used only for the debug log.
     */
    private String urlEncodeList(List<NameValuePair> list) {
        boolean first = true;
        try {
            StringBuilder query = new StringBuilder(list.size() * 10);
            for (NameValuePair pair : list) {
                if (pair != null) {
                    if (first) {
                        first = false;
                    } else {
                        query.append("&");
                    }
                    query.append(String.format("%s=%s", pair.getName(),
                            urlEncode(pair.getValue() != null ? pair.getValue() : "")));
                }
            }
            return query.toString();
        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger()
                    .errorWithCause("SpeedTestHandler", "urlEncodeList fail", e);
            return "";
        }
    }

    /**
     * Converts through BandwidthUnit.kbps and truncates the result to an int.
     */
    private String formatKbps(long bits) {
        return Integer.toString((int) BandwidthUnit.kbps.convert(bits));
    }

    /**
     * Posts the final test result; called from onTestsComplete().
     */
    protected void postResultData() {
        // The same parameter list is passed both to the injected ResultSubmitter and to an HTTP
        // POST built below.
        statsRecorder.onUploadBegin();

        // Only a warning; the result is still posted with the missing values.
        if (testResult.getDownload() == -1L
                && testResult.getUpload() == -1L
                && testResult.getLatency() == -1) {
            SpeedTestEngine.getInstance().getLogger()
                    .warn("SpeedTestHandler",
                            "postResultData: Download, upload and latency values do not exist.");
        }

        String downSpeed = formatKbps(testResult.getDownload());
        String upSpeed = formatKbps(testResult.getUpload());
        String latency = Integer.toString(testResult.getLatency());
        List<NameValuePair> reqNVPairs = new ArrayList<NameValuePair>();

        // Look up to see if we need to update the location.
        SpeedTestEngine engine = SpeedTestEngine.getInstance();
        // The GPS location is refreshed so the posted coordinates use the latest fix; the location
        // provider recorded at test start is left as it was.
        engine.refreshGpsLocation();
        Location loc = engine.getLocation();
        if (loc != null) {
            testResult.setLatitude(loc.getLatitude());
            testResult.setLongitude(loc.getLongitude());
            testResult.setLocationAccuracy(loc.getAccuracy());
        }

        // Coordinates are formatted with the database's shared DecimalFormat.
        reqNVPairs.add(new BasicNameValuePair("latitude", ResultsDatabase
                .getDecimalFormat().format(testResult.getLatitude())));
        reqNVPairs.add(new BasicNameValuePair("longitude", ResultsDatabase
                .getDecimalFormat().format(testResult.getLongitude())));
        reqNVPairs.add(new BasicNameValuePair("coord_src", Integer.toString(testResult.getLocationProvider().getId())));
        reqNVPairs.add(new BasicNameValuePair("download", downSpeed));
        reqNVPairs.add(new BasicNameValuePair("upload", upSpeed));
        reqNVPairs.add(new BasicNameValuePair("ping", latency));
        reqNVPairs.add(new BasicNameValuePair("connection", Integer.toString(testResult.getConnectionType().getId())));
        reqNVPairs.add(new BasicNameValuePair("ni", Integer.toString(SpeedTestEngine.getCurrentNetworkType())));
        reqNVPairs.add(new BasicNameValuePair("dct", Integer.toString(testResult.getActiveNetworkType())));
        addTestResultParams(reqNVPairs, testResult);

        this.resultPoster.submit(reqNVPairs);

        if (debugLogging) {
            SpeedTestEngine
                    .getInstance()
                    .getLogger()
                    .verbose("SpeedTestHandler",
                            String.format("Posting result to server: %s",
                                    SpeedTestEngine.getInstance()
                                            .getSpeedTestApiUrl()));
            SpeedTestEngine.getInstance()
                    .getLogger()
                    .verbose("SpeedTestHandler",
                            String.format("Body: %s", urlEncodeList(reqNVPairs)));
        }

        // The POST carries the API URL, the device id and the versioned app string alongside the
        // parameters.
        ResultPostTask postResult = new ResultPostTaskFactory()
                .setUrl(SpeedTestEngine.getInstance().getSpeedTestApiUrl())
                .setMethod("POST")
                .setParams(reqNVPairs)
                .setAppVersion(createAppInfo().getVersionWithCode().getVersion())
                .setDeviceId(SpeedTestEngine.getInstance().getDeviceId())
                .build();

        // testResult becomes the initial result of the next test
        SpeedTestResult finishedResult = testResult;
        // The finished result is handed to the callback, while the field moves on to a copy that
        // becomes the starting state of the next test.
        testResult = new SpeedTestResult(testResult);

        SpeedTestResult updateResult = testResult;
        postResult.setCallback(new ServerPostCallback(this, postResult,
                finishedResult, updateResult));
        postResult.execute();
    }

    /**
     * Protocol is read from the field this.testResult, not from the parameter; the two are the
     * same object when called from postResultData().
     */
    protected void addTestResultParams(List<NameValuePair> params, SpeedTestResult testResult) {
        if (testResult == null)
            throw new NullPointerException("testResult is null");

        AppVersionInfo appInfo = createAppInfo();
        TimeZoneSnapshot timeZone = new TimeZoneSnapshot(testResult);

        int customerId = SpeedTestEngine.getInstance().getCustomerId();
        // A customer id of -1 means none, and the parameter is left out.
        if (customerId != -1) {
            params.add(new BasicNameValuePair("customer_id", Integer.toString(customerId)));
        }

        params.add(new BasicNameValuePair("preConnType", Integer
                .toString(testResult.getPreConnectionType())));
        params.add(new BasicNameValuePair("postConnType", Integer
                .toString(testResult.getPostConnectionType())));
        params.add(new BasicNameValuePair("preDeviceIpAddress", testResult
                .getInternalIp()));
        params.add(new BasicNameValuePair("postDeviceIpAddress", testResult
                .getPostInternalIp()));
        params.add(new BasicNameValuePair("serverid", Long
                .toString(testResult.getServerId())));
        params.add(new BasicNameValuePair("imei", SpeedTestEngine
                .getInstance().getDeviceId()));
        params.add(new BasicNameValuePair("android_api", Integer
                .toString(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("fingerprint", Build.FINGERPRINT));
        params.add(new BasicNameValuePair("brand", Build.BRAND));
        params.add(new BasicNameValuePair("device", Build.DEVICE));
        params.add(new BasicNameValuePair("hardware",
                HardwareInfo.getHardware()));
        params.add(new BasicNameValuePair("build_id", Build.ID));
        params.add(new BasicNameValuePair("manufacturer",
                Build.MANUFACTURER));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("product", Build.PRODUCT));
        params.add(new BasicNameValuePair("appversion", appInfo
                .getVersionName().getVersion()));
        params.add(new BasicNameValuePair("appversion_extended", appInfo
                .getVersionWithCode().getVersion()));
        SuiteConfig config;
        // TCP (v3) runs report the v3 suite's thread counts; any other protocol reports the v2
        // suite's.
        if (this.testResult.getProtocol() == Protocol.Tcp) {
            config = serverConfig.getSuiteConfigV3();
        } else {
            config = serverConfig.getSuiteConfig();
        }
        params.add(new BasicNameValuePair("dtc", Integer
                .toString(config.getDownloadThreadCount())));
        params.add(new BasicNameValuePair("utc", Integer
                .toString(config.getUploadThreadCount())));

        // Present only if buildTestResult() stored the start cell without a JSON error.
        String start_cell_id = testResult.getJsonString("StartCell_Int");
        if (start_cell_id != null) {
            params.add(new BasicNameValuePair("start_cell_id", start_cell_id));
        }

        // Wi-Fi fields are sent only while the engine is active and the permission is granted.
        if (SpeedTestEngine.getInstance().isActive()) {
            if (hasWifiStatePermission()) {
                params.add(new BasicNameValuePair("wifi_ssid", testResult
                        .getWifiSsid()));
                params.add(new BasicNameValuePair("wifi_bssid", testResult
                        .getWifiBssid()));
                params.add(new BasicNameValuePair("wifi_secure", testResult
                        .isWifiSecure() ? "1" : "0"));
                params.add(new BasicNameValuePair("wifi_rssi", testResult
                        .getWifiRssi()));
            }
        }

        params.add(new BasicNameValuePair("timezone_id", timeZone.getZoneId()));
        params.add(new BasicNameValuePair("timezone_offset", Integer
                .toString(timeZone.getOffsetSeconds())));

        TelephonyManager mgr = null;
        // An exception anywhere in this block is logged and stops the remaining telephony
        // parameters; those already added stay, and the signal and tag parameters are still
        // appended after it.
        try {
            mgr = (TelephonyManager) SpeedTestEngine.getInstance()
                    .getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String dsv = mgr.getDeviceSoftwareVersion();
            int pt = mgr.getPhoneType();

            String gno = mgr.getNetworkOperator();
            String gnon = mgr.getNetworkOperatorName();

            String sia = mgr.getSimOperator();
            String sina = mgr.getSimOperatorName();

            // The SIM operator name and numeric code are wrapped and, when the mapper is active,
            // mapped to an alternative operator; otherwise an all-empty operator is used.
            SimOperator simOp = new SimOperator("", sina, sia);
            SimOperator altSimOp;
            if (simMapper.isActive()) {
                altSimOp = simMapper.apply(simOp);
            } else {
                altSimOp = new SimOperator("", "", "");
            }

            params.add(new BasicNameValuePair("network_operator",
                    gno == null ? "" : gno));
            params.add(new BasicNameValuePair("network_operator_name",
                    gnon == null ? "" : gnon));

            params.add(new BasicNameValuePair("sim_operator",
                    sia == null ? "" : sia));
            params.add(new BasicNameValuePair("sim_operator_name",
                    sina == null ? "" : sina));

            // A null from the mapper is sent as empty alternative fields.
            params.add(new BasicNameValuePair("alt_sim_operator", altSimOp
                    != null ? altSimOp.getNumeric() : ""));
            params.add(new BasicNameValuePair(
                    "alt_sim_operator_alpha_short",
                    altSimOp != null ? altSimOp.getAlphaShort() : ""));
            params.add(new BasicNameValuePair("alt_sim_operator_alpha_long",
                    altSimOp != null ? altSimOp.getAlphaLong()
                            : ""));

            params.add(new BasicNameValuePair("dsv", dsv == null ? "" : dsv));
            params.add(new BasicNameValuePair("pt", Integer.toString(pt)));

            CellLocation cellLocation = mgr.getCellLocation();

            if (cellLocation != null) {
                // CDMA cell locations give a base station id; GSM locations give the cell id and
                // the location area code.
                if (Build.VERSION.SDK_INT >= 5
                        && cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation loc = (CdmaCellLocation) cellLocation;
                    params.add(new BasicNameValuePair("cdma_cell_id", Integer
                            .toString(loc.getBaseStationId())));
                } else if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation loc = (GsmCellLocation) cellLocation;
                    params.add(new BasicNameValuePair("gsm_cell_id", Integer
                            .toString(loc.getCid())));
                    params.add(new BasicNameValuePair("gsm_lac", Integer
                            .toString(loc.getLac())));
                }
            }
        } catch (Exception e) {
            SpeedTestEngine.getInstance().getLogger()
                    .errorWithCause("SpeedTestHandler", "Error getting TelephonyManager instance", e);
        }

        if (CompatibilityHelper.getSignalStrengths().isAvailable()) {
            SignalStrengths signal = CompatibilityHelper
                    .getSignalStrengths();
            // Seven integers in a fixed order (GSM strength, GSM bit error rate, CDMA dBm, CDMA
            // Ec/Io, EVDO dBm, EVDO Ec/Io, EVDO SNR), for example "12,0,-1,-1,-1,-1,-1". Locale.US
            // keeps the digits plain.
            String result = String.format(Locale.US,
                    "%d,%d,%d,%d,%d,%d,%d", signal.getGsmSignalStrength(), signal.getGsmBitErrorRate(),
                    signal.getCdmaDbm(), signal.getCdmaEcio(), signal.getEvdoDbm(), signal.getEvdoEcio(),
                    signal.getEvdoSnr());

            params.add(new BasicNameValuePair("signal", result));
        }

        String tag = serverConfig.getServerId();
        // Added only when the config's server id is non-empty.
        if (!TextUtils.isEmpty(tag)) {
            params.add(new BasicNameValuePair("tag", tag));
        }

        if (this.testResult.getProtocol() != null) {
            params.add(new BasicNameValuePair("testmethod", this.testResult.getProtocol().toString()));
        }
    }

    /**
     * Posts an error report to the errors API.
     *
     * @param error       Error to log
     */
    protected void postErrorResult(TestError error) {

        if (error == null)
            throw new NullPointerException("error is null");


        // Falls back to a blank result when no test was built; the post-test connection type is
        // then written onto whichever result is used.
        SpeedTestResult testResult = this.testResult;
        if (testResult == null)
            testResult = new SpeedTestResult();

        testResult.setPostConnectionType(SpeedTestEngine.getCurrentNetworkType());

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        addErrorParams(params, error, testResult);

        ResultPostTask task = new ResultPostTask(SpeedTestEngine.getInstance()
                .getErrorsApiUrl(), "POST", params);
        task.execute();
    }

    /**
     * Error fields come first, then a stack trace if an exception is attached, then the full
     * test-result parameter set.
     */
    protected void addErrorParams(List<NameValuePair> params, TestError error, SpeedTestResult testResult) {
        addParam(params, "platform", "android");
        addParam(params, "test_stage", error.getPhaseCode());
        addParam(params, "error_code", error.getErrorCode());
        addParam(params, "http_resp", error.getMessage());

        Exception e = error.getException();
        if (e != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            printWriter.close();
            String stackTrace = stringWriter.toString();
            addParam(params, "stack_trace", stackTrace);
        }

        addTestResultParams(params, testResult);
    }

    private void addParam(List<NameValuePair> params, String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Converts the int to decimal text and delegates to the string overload.
     */
    private void addParam(List<NameValuePair> params, String name, int value) {
        addParam(params, name, Integer.toString(value));
    }

    /**
     * The missing-values check only warns. A result id of 0 is changed to -1 before insertion.
     */
    static void insertTestResultInDb(SpeedTestResult result) {
        if (result.getDownload() == -1L
                && result.getUpload() == -1L
                && result.getLatency() == -1) {
            SpeedTestEngine
                    .getInstance()
                    .getLogger()
                    .warn("SpeedTestHandler",
                            "inserTestResultInDB: Download, upload and latency values do not exist.");
        }

        if (result.getResultId() == 0) {
            result.setResultId(-1L);
        }

        ResultsDatabase.insertResult(result);
    }

    /**
     * Clears every run flag and releases the selector, engine and IP task before listeners hear of
     * the error. pingStarted and serverListRequested are left as they are.
     */
    void onTestError(TestError error) {
        if (error.isType(ErrorCode.COULD_NOT_DOWNLOAD_SERVERS)) {
            preparationSuccess = false;
        }

        if (testStarted) {
            // The error is counted in the stats only if startTest() actually began a test.
            statsRecorder.onTestError();
        }

        engineBusy = false;
        testStarted = false;

        clearPinger();
        releaseEngine();
        clearIpRefreshTask();
        serverConfig = null;

        listeners.notifyError(error);
    }

    /**
     * Returns true when this call issued a request or tried to and failed; returns false when a
     * request is already outstanding. For example, a second call made while the first is in flight
     * stores its location in pendingLocation, sets locationPending and returns false.
     */
    boolean retrieveServerList(Location location) {
        if (!serverListRequested) {
            serverListRequested = true;
            Log.d("SpeedTestDebug", "SpeedTestHandler:retrieveServerList");
            try {
                if (debugLogging) {
                    SpeedTestEngine.getInstance().getLogger()
                            .verbose("SpeedTestHandler", "retrieveServerList start");
                }
                // Start the task on a thread
                RetrieveServerListTask task = new RetrieveServerListTask(configProvider);
                // The result callback carries a completion runnable bound to this handler and the
                // task.
                ServerListCallback callback = new ServerListCallback();
                task.setResultCallback(callback);
                task.getResultCallback().setCompletionCallback(createServerRunnable(task));
                task.setContext(SpeedTestEngine.getInstance().getContext());
                // The config URL gets the connection type, device and build details, app version
                // and device id, the favorite server when one is set, and display parameters.
                Uri.Builder uriBuilder = Uri.parse(
                        SpeedTestEngine.getInstance().getConfigUrl())
                        .buildUpon();
                uriBuilder.appendQueryParameter("ct", Integer.toString(getConnectionType()
                        .getId()));
                uriBuilder.appendQueryParameter("dct", Integer.toString(getNetworkType()));
                uriBuilder.appendQueryParameter("brand", Build.BRAND);
                uriBuilder.appendQueryParameter("device", Build.DEVICE);
                uriBuilder
                        .appendQueryParameter("hardware",
                                HardwareInfo.getHardware());
                uriBuilder.appendQueryParameter("build_id", Build.ID);
                uriBuilder
                        .appendQueryParameter("manufacturer",
                                Build.MANUFACTURER);
                uriBuilder.appendQueryParameter("model", Build.MODEL);
                uriBuilder.appendQueryParameter("product", Build.PRODUCT);
                uriBuilder.appendQueryParameter("appversion", createAppInfo()
                        .getVersionName().getVersion());
                uriBuilder.appendQueryParameter("imei", SpeedTestEngine
                        .getInstance().getDeviceId());

                long favoriteServerId = SettingsStore.getLongPref("FavoriteServerId", -1);
                if (favoriteServerId > -1)
                    uriBuilder.appendQueryParameter("serverid", Long.toString(favoriteServerId));

                DisplayQueryAppender queryAppender = new DisplayQueryAppender(
                        SpeedTestEngine.getInstance().getContext());

                queryAppender.appendDisplayParams(uriBuilder);

                task.execute(uriBuilder.build().toString());
            } catch (Exception e) {
                SpeedTestEngine.getInstance().getLogger()
                        .errorWithCause("SpeedTestHandler", "retrieveServerList error", e);
                // Cleared as ServerListRunnable clears it when a fetch ends, so prepareEngine() can
                // fetch again.
                serverListRequested = false;
                TestError error = new TestError(preparationError,
                        ErrorCode.COULD_NOT_DOWNLOAD_SERVERS);
                error.setException(e);
                onTestError(error);
            }
            // Also reached after the catch block, so true does not mean the request succeeded.
            return true;
        }
        else {
            pendingLocation = location;
            locationPending = true;
        }
        return false;
    }

    private Runnable createServerRunnable(RetrieveServerListTask task) {
        return new ServerListRunnable(this, task);
    }

    /**
     * Null passes through unchanged; single-argument URLEncoder.encode uses the platform default
     * charset.
     */
    private String urlEncode(String s) {
        if (s != null)
            return URLEncoder.encode(s);
        else
            return null;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////

    final boolean isNewLocationBetter(Location old, Location update) {
        float distance = -1;
        if (old != null) {
            distance = old.distanceTo(update);
        }
        return update.hasAltitude()
                && (distance == -1 || distance > SpeedTestEngine.getInstance().getMinDistance());
    }

    /**
     * Returns TelephonyManager's MCC+MNC string, which onTestsComplete() stores as "MccMnc".
     */
    public String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) SpeedTestEngine.getInstance()
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperator();
    }

    /**
     * Returns the CDMA base station id or the GSM cell id, and -1 when no cell location is
     * available.
     */
    public int getCellId() {
        TelephonyManager tm = (TelephonyManager) SpeedTestEngine.getInstance()
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();
        if (cellLocation != null) {

            if (Build.VERSION.SDK_INT >= 5
                    && cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation loc = (CdmaCellLocation) cellLocation;
                return loc.getBaseStationId();
            } else if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation loc = (GsmCellLocation) cellLocation;
                return loc.getCid();
            }

        }
        return -1;

    }

    public BandwidthUnit getSpeedUnit() {
        return speedUnit;
    }

    /**
     * Starts a server-list fetch with the old location, not the update, and only while the engine
     * is enabled.
     */
    @Override
    public void onLocationUpdated(Location old, Location update) {
        if (SpeedTestEngine.getInstance().isEnabled()) {
            retrieveServerList(old);
        }
    }

    @Override
    public void onTimeout() {
    }

    /**
     * A v3 (TCP) runner is built when the server has a host and no fallback was requested;
     * otherwise a v2 (HTTP) runner is built. For example, host set and flag false gives v3; after
     * fallbackToV2() the flag is true and v2 is built, and the flag is cleared so the next test
     * tries v3 again.
     */
    private void startEngine(Server server) {
        String ldu = server.getHost();
        boolean fallback = fallbackRequested;
        // always reset the fallback flag
        fallbackRequested = false;
        // The server is recorded for this run so fallbackToV2() can reuse it.
        engineState.reset();
        engineState.setServer(server);

        Protocol protocol;

        if (!fallback && ldu != null) {
            engine = SuiteRunnerV3.createWithLduSuite(
                    new HandlerScheduler(handler),
                    commandLoop,
                    serverConfig.getSuiteConfigV3(),
                    ldu);
            protocol = Protocol.Tcp;
            Log.d("SpeedTestHandler", "v3 engine selected");
        } else {
            engine = new SuiteRunnerV2(executor, serverConfig.getSuiteConfig(), selectedServer);
            protocol = Protocol.Http;
            Log.d("SpeedTestHandler", "v2 engine selected, fallback=" + fallback);
        }

        engineState.setProtocol(protocol);
        // addTestResultParams() reads this protocol to pick the thread counts and the testmethod
        // value.
        testResult.setProtocol(protocol);

        // Only the listener is attached here; starting the engine is left to the caller.
        engineListener = new SpeedTestEventHandler(this);
        engine.addListener(engineListener);
    }

    /**
     * Cancels the current engine, rebuilds it as v2 for the stored server and starts it at once,
     * without asking the delegate. testResult and serverConfig must still be set when this runs.
     */
    final void fallbackToV2() {
        releaseEngine();
        fallbackRequested = true;
        startEngine(engineState.getServer());
        engine.start();
    }

    /**
     * Protected so a subclass can supply different version information.
     */
    protected AppVersionInfo createAppInfo() {
        return new AppVersionInfo(appContext);
    }

    /**
     * Ensures that the libraryLoadListener has run before proceeding.
     *
     * @return True when the listener has been notified; false while it remains pending.
     */
    private boolean ensureRegistered() {
        // The state moves Unregistered -> Registering (-> Waiting) -> Loaded. Until it is Loaded
        // this returns false, so prepareEngine() does nothing until onRegistered() runs.
        boolean loaded = false;
        if (registrationState == RegistrationState.Loaded) {
            loaded = true;
        } else if (registrationState == RegistrationState.Unregistered) {
            registrationState = RegistrationState.Registering;
            libraryLoader.setCallback(libraryLoadListener);
            // the listener may already have run during registration
            if (registrationState == RegistrationState.Loaded) {
                loaded = true;
            } else {
                // a later callback then starts preparation itself
                registrationState = RegistrationState.Waiting;
            }
        }
        return loaded;
    }

    /**
     * Runs when the library loader listener fires. If the state is still Registering, the call came
     * during ensureRegistered(), which rechecks the state after setCallback() returns, so
     * calling prepareEngine() here would run it twice. In any other state, preparation is started
     * from here.
     */
    final void onRegistered() {
        // whether this triggered from a listener callback or not is used to
        // decide if
        // prepareEngine() should be explicity called below
        boolean wasFromListener = (registrationState == RegistrationState.Registering);
        registrationState = RegistrationState.Loaded;

        // The command loop is created here, so the selector and the v3 runner only get one after
        // the library has loaded.
        commandLoop = new JniCommandLoop();
        commandLoop.start();

        if (!wasFromListener) {
            // A callback that arrives after ensureRegistered() switched to Waiting starts the
            // preparation that was skipped earlier.
            prepareEngine();
        }
    }

    final void startIpRefresh() {
        // A new refresh task replaces any earlier reference. clearIpRefreshTask() only drops the
        // reference.
        ipRefreshTask = new IpRefreshTask(executor);
        ipRefreshTask.setListener(ipRefreshListener);
        ipRefreshTask.startRefresh();
    }
}
