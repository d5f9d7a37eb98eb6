/*
 * Downloads a server list and suite config on a background thread and publishes them on the main
 * thread. onPreExecute registers the task with SpeedTestEngine as a location delegate. Under GPS
 * it also feeds in the engine's current fix at once. doInBackground adds lat and lon to the
 * request when a fix is known, then parses the response through XmlConfigHandler. The list and
 * config are kept in volatile fields because they are written off the main thread and read in
 * handleResult. handleResult publishes a non-empty list, applies the config, reports to the
 * callback and unregisters the delegate.
 */
package com.dranenor.speedtestengine;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.TestSuiteConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RetrieveServerListTask extends AsyncTask<String, Integer, Boolean> implements LocationUpdateListener {
	private final ConfigProvider configProvider;
	private volatile TestSuiteConfig serverConfig;
	protected Context context = null;
	protected Runnable preExecuteCallback = null;
	protected ServerListCallback resultCallback = null;
	protected Exception error = null;
	/**
	 * Written and read only on the background thread, and true whenever the request went out
	 * without coordinates.
	 */
	private boolean locationMissing = true;
	private volatile Location location = null;
	private volatile ServerList serverList;
	/**
	 * Released by the first location update; later updates only replace location, since countDown
	 * on a zero latch has no effect.
	 */
	private final CountDownLatch locationLatch = new CountDownLatch(1);

	public RetrieveServerListTask(ConfigProvider configProvider) {
		this.configProvider = configProvider;
	}
	
	@Override
	protected void onPreExecute() {
		if (preExecuteCallback != null) {
			preExecuteCallback.run();
		}
		SpeedTestEngine.getInstance().addDelegate(this);
        // Feeding the engine's stored fix in here also opens the latch, so if that fix is null the
        // later wait returns at once and no coordinates are sent.
        if( SpeedTestEngine.getInstance().getLocationSource() == LocationProvider.Gps ) {
            onLocationUpdated( SpeedTestEngine.getInstance().getLocation(), null );
        }
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = Boolean.valueOf(true);
		// This call sits outside the try, so anything it throws does not become a false result.
		XmlConfigHandler handler = createServerListRequest(context, configProvider);

		try {
			// A missing params[0] throws here and, like every failure in this try, ends as a false
			// result with the exception kept in error.
			Uri uri = Uri.parse(params[0]);
			Uri.Builder uriBuilder = uri.buildUpon();

			if (SpeedTestEngine.getInstance().isDebug()) {
				Log.v("RetrieveServerListTask",
						String.format("Running server update: %s", params[0]));
			}
			
			Log.d("SpeedTestDebug", "RetrieveServerListTask:doInBackground");

			appendLocationParams(uriBuilder);
			URL url = new URL(uriBuilder.build().toString());
			// Must follow appendLocationParams, which is what sets locationMissing.
			handler.setSaveIpLocation( locationMissing );
			handler.parse(url);
			result = handler.hasError() ? false : true;
			// The list and config are taken even when hasError is true; handleResult ignores them
			// unless the result was true.
			this.serverList = handler.takeServerList();
			this.serverConfig = handler.takeSuiteConfig();
			SettingsStore.updateLocalInetAddress();
		} catch (MalformedURLException e) {
			this.error = e;
			result = Boolean.valueOf(false);
		} catch (Exception e) {
			this.error = e;
			result = Boolean.valueOf(false);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	protected void handleProgress(Integer... values) {
		super.onProgressUpdate(values);
	}

    /**
     * Runs on the main thread through onPostExecute. Success needs both a true result and a
     * non-empty list, so a true result with a null or empty list is reported as false. The config
     * is applied only together with a published list.
     */
    protected void handleResult(Boolean success) {
        boolean resultSuccess = success.booleanValue();
        if (SpeedTestEngine.getInstance().isDebug()) {
            Log.v("RetrieveServerListTask",
                    String.format("RetrieveServerListTask complete: Success=%s",
                            resultSuccess ? "Yes" : "No"));
        }

        if (!resultSuccess && this.error != null) {
            if (this.error.getMessage() != null) {
                Log.e("RetrieveServerListTask", this.error.getMessage(),
                        this.error);
            } else {
                Log.e("RetrieveServerListTask", "Unknown error occured",
                        this.error);
            }
        }

        if (resultSuccess) {
            ServerList list = serverList;
            if (list != null && !list.isEmpty()) {
                ResultsDatabase.setServerList(list);
                SpeedTestEngine.getInstance().notifyDelegatesLocationReset();
            } else {
                resultSuccess = false;
            }
        }

        if (resultSuccess) {
            if (serverConfig != null) {
                SpeedTestEngine.INSTANCE.setConfig(serverConfig);
            }
        }

        // success is filled in before run so the completion runnable can read it through
        // getSuccess.
        if (resultCallback != null) {
            resultCallback.success = resultSuccess;
            resultCallback.run();
        }

        // After this, location updates stop reaching the task, on success and failure alike.
        SpeedTestEngine.INSTANCE.removeDelegate( this );
        super.onPostExecute(resultSuccess);
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onLocationUpdated(Location newLocation, Location oldLocation) {
        location = newLocation;
        locationLatch.countDown();
    }

	public void setContext(Context context) {
		this.context = context;
	}

	public ServerListCallback getResultCallback() {
		return resultCallback;
	}

	public void setResultCallback(ServerListCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

    /**
     * Waits at most 3 seconds for a first fix, and only while the engine's location source is
     * running. The await result is ignored and location is simply checked again. Coordinates are
     * formatted with ResultsDatabase's decimal format.
     */
    private void appendLocationParams(Uri.Builder builder) {
        try {
            if (location == null && SpeedTestEngine.getInstance().isLocationRunning()) {
                locationLatch.await(3, TimeUnit.SECONDS);
            }
            if (location != null) {
                builder.appendQueryParameter("lat",
                        ResultsDatabase.getDecimalFormat().format(
                                location.getLatitude()));
                builder.appendQueryParameter("lon",
                        ResultsDatabase.getDecimalFormat().format(location.getLongitude()));
                locationMissing = false;
            } else {
                locationMissing = true;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; locationMissing keeps its previous value and no
            // coordinates are added.
            Thread.currentThread().interrupt();
        }
    }

	/**
	 * Called on the background thread; subclasses can override it to supply a different handler.
	 */
	protected XmlConfigHandler createServerListRequest(Context context, ConfigProvider configProvider) {
		return new XmlConfigHandler(context, configProvider);
	}
}
