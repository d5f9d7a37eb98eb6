package com.dranenor.speedtest.bannerad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dranenor.framework.ActivityListener;
import com.dranenor.speedtest.nativead.google.DfpTargeting;
import com.dranenor.speedtest.purchase.PurchaseListener;
import com.dranenor.speedtest.purchase.PurchaseService;
import com.dranenor.speedtestengine.config.ConfigProvider;
import com.dranenor.speedtestengine.config.ConfigValues;
import com.yuelong.wangsuceshi.R;

/**
 * Manages the visibility and state of the banner ad view in an activity. Owns
 * the ad view reference; hosting activities should not keep local references.
 */
public class BannerAdController implements ActivityListener, PurchaseListener {

	private static final String DEFAULT_AD_UNIT_ID = "YOUR_DFP_AD_UNIT_ID";
	private final Context context;
	private final BannerAdReadiness readiness;
	private final DfpTargeting adRequestCustomizer;
	private final ConfigProvider configProvider;
	private final PurchaseService purchaseManager;

	/**
	 * While adView is non-null, adContainer must also be non-null. Both detachAdView and
	 * updateVisibility use the container whenever a view exists.
	 */
	private ViewGroup adContainer;
	ConfigChangeListener configListener;
	private PublisherAdView adView;
	// Non-null while waiting for readiness
	ReadinessChangeListener readinessListener;

	private boolean adEnabled = false;

	// Visibility as set by the hosting activity
	private boolean visible = false;

	public BannerAdController(Context context, BannerAdReadiness readiness,
			DfpTargeting adRequestCustomizer, ConfigProvider configProvider,
			PurchaseService purchaseManager) {
		this.context = context;
		this.readiness = readiness;
		this.adRequestCustomizer = adRequestCustomizer;
		this.configProvider = configProvider;
		this.purchaseManager = purchaseManager;
	}

	/**
	 * Sets whether the hosting activity wants the ad to be shown. If an ad view
	 * exists, the container is immediately made visible or hidden.
	 *
	 * @param v true if the hosting activity thinks the ad should be visible.
	 * The actual visibility is a combination this and several other parameters.
	 */
	public void setVisible(boolean v) {
		// Acts only when the flag actually changes, so repeated calls with the same value do
		// nothing.
		if (visible != v) {
			visible = v;
			// Modify visibility if the Ad is already displayed
			updateVisibility();
		}
	}

	/**
	 * Height of the ad in pixels
	 *
	 * @return height in pixels
	 */
	public int getAdHeight() {
		// getDimension returns a float. The cast truncates it toward zero.
		return (int)context.getResources().getDimension(R.dimen.ad_height);
	}

	/**
	 * True if the ad is enabled as determined by the purchase service, as of
	 * the last state refresh.
	 *
	 * @return true if the remove ads purchase has not been purchased.
	 */
	public boolean isAdEnabled() {
		return adEnabled;
	}

	/**
	 * @return the visibility last set by the hosting Activity.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Binds to the activity's ad container and starts listening for config
	 * changes.
	 */
	@Override
	public void onActivityCreated(Activity activity) {
		// Null if the layout has no view with this id. An ad is then never attached, because
		// syncAdState skips a null container.
		adContainer = (ViewGroup) activity.findViewById(R.id.adsBackgroundLayout);

		// Install a config change listener to ensure that we get the current ad unit identifier
		configListener = new ConfigChangeListener(this);
		configProvider.addListener(configListener);
	}

	/**
	 * The registry calls this when the screen resumes.
	 */
	@Override
	public void onResume() {
		// Must stay paired with the removeListener in onPause().
		purchaseManager.addListener(this);

		// Wait for readiness if it has not been reached yet
		if (!readiness.isReady()) {
			// Created only while not ready. onPause() detaches it, so each resume re-checks
			// readiness.
			readinessListener = new ReadinessChangeListener(this);
			readiness.addListener(readinessListener);
		}

		// Runs after the readiness listener is installed, so a change after this check is still
		// delivered.
		refreshState();

		// Also resumes a view that refreshState has just attached.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		purchaseManager.removeListener(this);
		if (adView != null) {
			adView.pause();
		}

		detachReadinessListener();
	}

	@Override
	public void onViewDestroyed() {
		// Must run before adContainer is cleared, because detachAdView removes the view from that
		// container.
		detachAdView();
		adContainer = null;
		// Clearing the field first makes any later callback on the old listener fail its identity
		// check.
		ConfigChangeListener oldConfigListener = configListener;
		configListener = null;
		if (oldConfigListener != null) {
			configProvider.removeListener(oldConfigListener);
		}
	}

	@Override
	public void onUpdate() {
		refreshState();
	}

	private void refreshState() {
		syncAdState();
		updateVisibility();
	}

	/**
	 * Update the state of the ad based on factors beyond activity state such as
	 * if the remove ads product is purchased or the readiness state.
	 */
	private void syncAdState() {
		// Updated even when no container is bound, so isAdEnabled stays current.
		adEnabled = !purchaseManager.isPurchased();

		// The container may not be set yet.
		if (adContainer != null) {
			// Attaches only when ads are enabled, readiness is reached and no view exists yet.
			// Otherwise any view is destroyed and the container is hidden, whatever the visible
			// flag says.
			if (adEnabled && readiness.isReady()) {
				if (adView == null) {
					attachAdView();
				}
			} else {
				detachAdView();
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	private void updateVisibility() {
		// With no ad view, the container is left as syncAdState set it.
		if (adView != null) {
			// Made visible or hidden based solely on the visibility flag
			if (visible) {
				adContainer.setVisibility(View.VISIBLE);
			} else {
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Falls back to the default when there is no config yet or its banner ad unit id is null or
	 * empty.
	 */
	private String getAdUnitId() {
		ConfigValues configValues = configProvider.getConfig();

		String adUnitId = null;

		if (configValues == null) {
			// No config yet, use the default
			adUnitId = DEFAULT_AD_UNIT_ID;
		} else {
			adUnitId = configValues.getBannerAdUnitId();
			if (TextUtils.isEmpty(adUnitId)) {
				adUnitId = DEFAULT_AD_UNIT_ID;
			}

		}

		return adUnitId;
	}

	/**
	 * Create the ad view, add it to the container and request an ad.
	 */
	private void attachAdView() {
		adView = createAdView(context);

		// Fixed banner size, with width and height taken from dimension resources and centered
		// horizontally.
		adView.setAdSizes(AdSize.BANNER);
		String adUnitId = getAdUnitId();
		adView.setAdUnitId(adUnitId);
		adView.setId(R.id.adContent);
		FrameLayout.LayoutParams layout =
			new FrameLayout.LayoutParams(
					context.getResources().getDimensionPixelSize(
				R.dimen.ad_width),
			context.getResources().getDimensionPixelSize(R.dimen.ad_height));

		layout.gravity = Gravity.CENTER_HORIZONTAL;
		adView.setLayoutParams(layout);

		adContainer.addView(adView);

		// The view is already in the container when the ad is requested.
		requestAd(adView);
	}

	protected PublisherAdView createAdView(Context context) {
		PublisherAdView view = new PublisherAdView(context);
		return view;
	}

	private void requestAd(PublisherAdView view) {
		// Create an ad request.
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		// Add the emulator and the configured test devices
		adRequestBuilder.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
		String adTestDevices = context.getString(R.string.admob_test_devices);
		// Empty entries are skipped. For example "a, ,b," adds only "a" and "b".
		if (adTestDevices != null) {
			// Split where commas are and ignore any commas with no identifier
			for (String deviceId : adTestDevices.split(",")) {
				deviceId = deviceId.trim();
				if (!TextUtils.isEmpty(deviceId)) {
					adRequestBuilder.addTestDevice(deviceId);
				}
			}
		}
		// Targeting and location are added to the same builder before build.
		adRequestCustomizer.addTargeting(adRequestBuilder);
		adRequestCustomizer.addLocation(adRequestBuilder);
		PublisherAdRequest adRequest = adRequestBuilder.build();
		loadAd(view, adRequest);
	}

	private void detachAdView() {
		// The field is cleared before the view is removed and destroyed. A null field is a no-op.
		PublisherAdView view = adView;
		adView = null;
		if (view != null) {
			adContainer.removeView(view);
			view.destroy();
		}
	}

	private void detachReadinessListener() {
		ReadinessChangeListener oldReadinessListener = readinessListener;
		readinessListener = null;
		if (oldReadinessListener != null) {
			readiness.removeListener(oldReadinessListener);
		}
	}

	/**
	 * Does nothing until a view exists. A changed ad unit id destroys the view, and refreshState
	 * re-attaches one only if ads are enabled and readiness is reached.
	 */
	final void onConfigChanged() {
		// Remove the old ad view and show the new ad
		if (adView != null) {
			String adUnitId = getAdUnitId();
			// Reload the ad if the ad unit has changed
			if (!adUnitId.equals(adView.getAdUnitId())) {
				detachAdView();
				refreshState();
			}

		}
	}

	final void onReadinessChanged() {
		// After the listener is dropped, further readiness notifications fail the identity check
		// and are ignored.
		if (readiness.isReady()) {
			detachReadinessListener();
			refreshState();
		}
	}

	/**
	 * Overridable, so a subclass can replace the actual ad load.
	 */
	protected void loadAd(PublisherAdView view, PublisherAdRequest adRequest) {
		view.loadAd(adRequest);
	}

	protected ConfigChangeListener getConfigListener() {
		return configListener;
	}

	protected ReadinessChangeListener getReadinessListener() {
		return readinessListener;
	}

}
