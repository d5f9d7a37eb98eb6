package com.dranenor.speedtestengine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dranenor.compatibility.CompatibilityHelper;
import com.dranenor.delegates.LogcatLogger;
import com.dranenor.delegates.Logger;
import com.dranenor.speedtestengine.config.TestSuiteConfig;
import com.dranenor.zwanooutils.DeviceLocationService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is the central access class for the SDK. It is a singleton class.
 */
public class SpeedTestEngine
{
  /**
   * Created eagerly at class load, and the private constructor keeps it the only instance.
   */
  public static final SpeedTestEngine INSTANCE = new SpeedTestEngine();

  private Context context = null;
  private String deviceId = null;
  private String speedTestApiUrl = "https://api.example/api/android.php";
  private String errorsApiUrl = "https://api.example/api/mobile/errors.php";
  private Location location = null;
  private boolean debug = false;
  /**
   * Listeners are held weakly; cleared references stay in the list and are skipped.
   */
  private List<WeakReference<LocationUpdateListener>> delegateRefs = null;
  private float speedFactor = 1f;
  private boolean enabled = true;
  private String cachedValue = null;
  private Logger logger = null;
  private int sendBufferSize = -1;
  private int maxRetries = 0;
  private String configUrlOverride = null;
  private int customerId = -1;
  private boolean active = false;
  private TestSuiteConfig config = TestSuiteConfig.createDefault();
  private boolean errorReporting = true;
  private int privacyPolicyVersion = 0;
  /**
   * Volatile, so a write from one thread is seen by reads on others.
   */
  private volatile boolean locationRunning = false;
  DeviceLocationService locationService = null;
  LocationListener locationListener = null;
  /**
   * Integer.MAX_VALUE puts no practical limit on the number of location updates.
   */
  int maxLocationUpdates = Integer.MAX_VALUE;
  private int minTimeMs = 1000;
  private int minDistanceM = 1000;
  private Location ipLocation = null;
  private LocationProvider locationSource = LocationProvider.Unknown;

  private SpeedTestEngine()
  {
    delegateRefs = new ArrayList<WeakReference<LocationUpdateListener>>();
  }
  
  public boolean isActive() {
    return active;
  }
  
  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Retrieves the singleton instance of the SpeedTestEngine class
   *
   * @return The only instance of class SpeedTestEngine
   */
  public static SpeedTestEngine getInstance() {
    return INSTANCE;
  }
  
  public boolean isDebug() {
    return debug;
  }

  /**
   * Initializes the class with the given context.
   * 
   * @param context the Android state object
   */
  public void init(Context context)
  {
    // context is set first because getDeviceId queries system services through it; a later init
    // keeps the first cached id.
    this.context = context;

    // Cache the device ID
    deviceId = getDeviceId();

    // Opens only once, so later inits reuse the existing helper and its first context.
    if (!ResultsDatabase.isOpen()) {
      ResultsDatabase.open(this.context);
    }
    
    // SettingsStore needs the context before any of its context-less calls run.
    SettingsStore.setContext(context);

    CompatibilityHelper.getInstance().init(context);
  }

  public String getDeviceId()
  {
    if (deviceId == null) {
      String id = null;

      try {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Try telephony ID
        id = manager.getDeviceId();
      } catch (Exception e) {
        Log.e("SpeedTestEngine", "Error getting device id", e);
      }

      // No telephony ID on some devices, or no permission to read it, so use the Android ID instead
      if (id == null || id.length() == 0) {
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }

      // An empty string is cached when neither id is available, so the lookup is not repeated.
      deviceId = (id == null) ? "" : id;
    }

    return deviceId;
  }

  public Context getContext()
  {
    return context;
  }

  public String getSpeedTestApiUrl()
  {
    return speedTestApiUrl;
  }

  public String getErrorsApiUrl() {
    return errorsApiUrl;
  }

  public void setSpeedTestApiUrl(String url) {
    this.speedTestApiUrl = url;
  }

  public void setErrorsApiUrl(String url) {
    this.errorsApiUrl = url;
  }

  public TestSuiteConfig getConfig()
  {
    return config;
  }

  public void setConfig(TestSuiteConfig config)
  {
    if (config == null) {
      // Null is rejected so getConfig never returns null.
      throw new NullPointerException("Config cannot be null");
    }
    this.config = config;
  }

  /**
   * Starts listening for location updates if not already running
   */
  public void startLocationUpdates() {
    try {
      // Repeated calls do nothing while updates are running.
      if (!locationRunning) {
        DeviceLocationService service = getLocationService();
        if (this.locationListener == null) {
          this.locationListener = new GpsLocationListener(this);
        }
        Location lastLocation = service.getLastKnownLocation(getContext());
        if (lastLocation != null) {
          // The last known fix is delivered first, so a location exists before the first live
          // update.
          this.locationListener.onLocationChanged(lastLocation);
        }
        // With the defaults, updates come at most every 1000 ms and after 1000 m of movement.
        locationRunning = service.requestLocationUpdates(getContext(), this.locationListener, minTimeMs, minDistanceM);
        if (!locationRunning) {
          Log.w("SpeedTestEngine", "Could not start location updates");
        }
      }
    } catch (Exception e) {
      // Failures are swallowed and logged only in debug mode.
      if (getInstance().isDebug()) {
        Log.v("SpeedTestEngine", "Cannot find location", e);
      }
    }
  }

  public int getMinDistance() {
    return minDistanceM;
  }

  public void setMaxLocationUpdates(int maxLocationUpdates) {
    this.maxLocationUpdates = maxLocationUpdates;
  }

  /**
   * Shuts down the location service if it has previously been started
   */
  public void stopLocationUpdates() {
    // Removing updates needs the service; locationRunning is cleared either way.
    if(locationService != null) {
      locationService.removeUpdates(locationListener);
    }
    locationRunning = false;
  }

  public boolean isLocationRunning() {
    return locationRunning;
  }

  /**
   * Updates the IP-based location.
   *
   * @param location The new location
   */
  public void setIpLocation(Location location)
  {
    this.ipLocation = location;
    updateLocation(location, LocationProvider.Ip);
  }

  public Location getIpLocation() {
    return ipLocation;
  }

  /**
   * Updates the current location from the given provider and notifies the delegates
   * when there was no previous location to compare with.
   */
  public void updateLocation(Location newLocation, LocationProvider locationProvider)
  {
    int hadBothLocations = 1;
    int missingNewLocation = newLocation == null ? 1 : 0;

    // While the current fix has altitude, a non-GPS update that is null or lacks altitude is
    // dropped.
    if (this.location != null && this.location.hasAltitude() && (missingNewLocation != 0 || !newLocation.hasAltitude() ) &&
            locationProvider != LocationProvider.Gps)
    {
      if (debug && newLocation != null) {
        Log.v("SpeedTestEngine", String.format("Ignoring location update: lat=%f  long=%f", newLocation.getLatitude(), newLocation.getLongitude()));
      }
      return;
    }

    if (debug) {
      Log.v("SpeedTestEngine", String.format("Location update: lat=%f  long=%f", newLocation.getLatitude(), newLocation.getLongitude()));
      if (newLocation.hasAltitude()) {
        Log.v("SpeedTestEngine", "Location update contains altitude");
      }
    }

    // Are the locations within 100 miles of each other?
    if ((location != null) && (newLocation != null)) {
      // 100 miles is 160,934.4 m; this check only logs and does not stop the update.
      if (location.distanceTo(newLocation) < (100 * 1609.344) && debug) {
        Log.v("SpeedTestEngine", "GPS updates within 100 miles so ignoring");
      }
    } else {
      // Delegates are notified only when either the previous or the new location was missing.
      hadBothLocations = 0;
    }

    location = newLocation;
    locationSource = locationProvider;

    // Every accepted fix is saved under myCurrentGpsLocation, whatever its provider.
    if (newLocation != null) {
      saveGpsLocation(newLocation);
    }

    // IP locations never notify delegates, because newLocation is the same object as ipLocation
    // when setIpLocation calls this.
    if (newLocation != ipLocation && hadBothLocations == 0) {
      // A copy, since a delegate may add one: the handler's server list task registers itself.
      for (WeakReference<LocationUpdateListener> delegateRef : new ArrayList<WeakReference<LocationUpdateListener>>(delegateRefs)) {
        LocationUpdateListener delegate = delegateRef.get();
        
        if (delegate != null) {
          // Both arguments are the same object here, since location was reassigned above.
          delegate.onLocationUpdated(newLocation, location);
        }
      }
    } else if (debug) {
      Log.v("SpeedTestEngine", "Not notifying delegates of new location because it comes from the config feed or within 100 miles of eachother.");
    }
  }
  
  public Location getLocation()
  {
    return location;
  }

  /**
   * Updates the location with the last known device location when it is preferred over the current one
   */
  public void refreshGpsLocation() {
    Location currentGPSLocation = getLocationService().getLastKnownLocation(context);
    // Switches only when LocationUtils prefers the device fix over the current one.
    if (LocationUtils.pickBetterLocation(location, currentGPSLocation) != location) {
      updateLocation(currentGPSLocation, LocationProvider.Gps);
    }
  }

  public LocationProvider getLocationSource() {
    return locationSource;
  }

  /**
   * Stores the location as the current GPS location preference
   */
  private void saveGpsLocation(Location newLocation)
  {
    double lat = newLocation.getLatitude();
    double lon = newLocation.getLongitude();
    // Stored with source GPS even when the location came from another provider.
    SettingsStore.setLocationPref("myCurrentGpsLocation", new GeoFix(LocationSource.GPS, lat, lon));
  }
  
  private DeviceLocationService getLocationService() {
    // Created once and reused, so stopLocationUpdates removes the listener from the same service
    // that registered it.
    if (locationService == null) {
      locationService = new DeviceLocationService();
    }
    
    return locationService;
  }

  /**
   * Checks whether the delegate specified is already subscribed for location updates
   * @param delegate Delegate to verify
   * @return Returns true if the delegate is already subscribed
   */
  public boolean containsDelegate(LocationUpdateListener delegate) {
    for (WeakReference<LocationUpdateListener> delegateRef : delegateRefs) {
      LocationUpdateListener expectedDelegate = delegateRef.get();
      if (expectedDelegate != null) {
        // Matches live references by equals; cleared references never match.
        if (expectedDelegate.equals(delegate)) {
          return true;
        }
      }
    }
    return false;
  }
  
  public void addDelegate(LocationUpdateListener delegate)
  {
    // Adding an equal delegate a second time has no effect.
    if (!containsDelegate(delegate)){
      delegateRefs.add(new WeakReference<LocationUpdateListener>(delegate));
    }
  }

  public void removeDelegate(LocationUpdateListener delegate) {
    for (WeakReference<LocationUpdateListener> delegateRef : delegateRefs) {
      LocationUpdateListener expectedDelegate = delegateRef.get();
      if (expectedDelegate != null) {
        if (expectedDelegate.equals(delegate)) {
          // The loop must break right after removing, because continuing to iterate a changed list
          // throws ConcurrentModificationException.
          delegateRefs.remove(delegateRef);
          break;
        }
      }
    }
  }

  /**
   * @param speedFactor speed factor to use for the speed test
   */
  public void setSpeedFactor(float speedFactor) {
    this.speedFactor = speedFactor;
  }

  public void notifyDelegatesLocationReset()
  {
    for (WeakReference<LocationUpdateListener> delegateRef : delegateRefs) {
      LocationUpdateListener delegate = delegateRef.get();
      
      if (delegate != null) {
        // Every live delegate is told of the reset through onTimeout.
        delegate.onTimeout();
      }
    }
  }

  /**
   * Returns the current network type, as retrieved from the Android TelephonyManager
   * @return Returns the network type in integer format
   */
  public static int getCurrentNetworkType() {
    return getNetworkType(SpeedTestEngine.getInstance().getContext());
  }

  /**
   * Returns the network type from the specified context. If the device is connected over WiFi, it returns -1.
   * @param context Application or activity used to retrieve the TelephonyManager
   * @return Network type as a numeric value. If in a WiFi environment, returns -1
   */
  public static int getNetworkType(Context context) {
    // Only WiFi is checked, so any other connection still reports the telephony network type.
    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    // -1 when connected over WiFi
    int networkType = -1;
    if (!wifi.isConnected()) {
      TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      networkType = telManager.getNetworkType();
    }
    return networkType;
  }

  /**
   * An alternative to context.getActiveNetworkInfo() that returns the real state of WiFi.
   * @param context Context used to retrieve the ConnectivityManager
   * @return Returns the WiFi network info when connected, otherwise the active network info
   */
  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo reportedActiveNetwork = null;
    // Connected WiFi is reported even when the system's active network is a different one.
    if (wifi.isConnected()) {
      reportedActiveNetwork = wifi;
    } else {
      reportedActiveNetwork = conMan.getActiveNetworkInfo();
    }
    return reportedActiveNetwork;
  }

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return wifi.isConnected();
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Formats the cell Id to more human-readable format. The cell Id is a combination of the
   * lac (location area code) and the local Id.
   * @param cellId raw cell Id
   * @return human-readable cell Id value
   */
  public static String formatCellId(int cellId) {
    String str;
    if (cellId == -1) {
      str = "";
    } else {
      // The high 16 bits are the lac and the low 16 the local id, so 65538 formats as "1:2".
      int lac = cellId >> 16;
      str = String.format(Locale.US, "%d:%d", lac, (cellId - (lac << 16)));
    }
    return str;
  }

  /**
   * Returns the logger, creating a default one if none is set
   * @return Logger for messages
   */
  public Logger getLogger() {
    if(logger == null) {
      logger = new LogcatLogger();
    }
    return logger;
  }

  /**
   * Return the socket send buffer size uploads use, or -1 for the doubled platform default.
   * @return Send buffer size in bytes
   */
  public int getSendBufferSize() {
    return sendBufferSize;
  }
  
  /**
   * Set the maximum number of retries per test.
   * 
   * @param maxRetries
   *          Max number of retries.
   */
  public void setMaxRetries(int maxRetries)
  {
    this.maxRetries = maxRetries;
  }
  
  public String getConfigUrl()
  {
    if (configUrlOverride != null) {
      return configUrlOverride;
    }
    return "https://api.example/api/android/config.php";
  }

  /**
   * Points the engine at another config server; null restores the default.
   */
  public void setConfigUrl(String url)
  {
    this.configUrlOverride = url;
  }

  /**
   * Returns the customer id that result posts carry, or -1 for none.
   *
   * @return The customer id
   */
  public int getCustomerId()
  {
    return customerId;
  }
  
  public boolean isErrorReporting()
  {
    return errorReporting;
  }
  
  /**
   * Sets whether test errors are posted to the errors API
   * @param errorReporting Should test errors be posted
   */
  public void setErrorReporting(boolean errorReporting)
  {
    this.errorReporting = errorReporting;
  }

  /**
   * The privacy policy version the config names.
   */
  public void setPrivacyPolicyVersion(int version) {
    this.privacyPolicyVersion = version;
  }

}
