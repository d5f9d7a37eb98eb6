/*
 * Fetches one InMobi native ad in two stages. onStart asks the SDK for the ad, and the success
 * callback parses its JSON content into metadata and checks the landing URL. A
 * BatchAssetDownloader then fetches the image and the icon. When the downloader reports back,
 * complete() builds an InMobiLoadedAd only if both byte arrays are present, and any other outcome
 * ends in fail(). The requestPending flag drops SDK callbacks that arrive with no outstanding
 * request. The finished flag makes complete and fail act at most once between them.
 */
package com.dranenor.speedtest.nativead.inmobi;

import android.text.TextUtils;
import android.util.Log;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.dranenor.framework.Listener;
import com.dranenor.framework.Scheduler;
import com.dranenor.speedtest.nativead.AbstractAdRequest;
import com.dranenor.speedtest.nativead.AdEvent;
import com.dranenor.speedtest.nativead.AdTracker;
import com.dranenor.speedtest.nativead.NativeAd;
import com.dranenor.speedtest.nativead.util.BatchAssetDownloader;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeFetcher extends AbstractAdRequest
        implements IMNativeListener, Listener<BatchAssetDownloader> {

    private static final String logTag = InMobiNativeFetcher.class.getSimpleName();

    private final Scheduler scheduler;
    private final ExecutorService executor;
    private IMNative nativeAd;
    /**
     * True only from just before loadAd() until the first SDK callback.
     */
    private boolean requestPending;
    private byte[] imageBytes;
    private byte[] iconBytes;
    private BatchAssetDownloader assetLoader;
    private InMobiMetadata metadata;
    /**
     * Set by whichever of complete or notifyFailure runs first; every later call is ignored.
     */
    private boolean finished = false;

    public InMobiNativeFetcher(Scheduler scheduler, ExecutorService executor, AdTracker tracker) {
        super(tracker);
        this.scheduler = scheduler;
        this.executor = executor;
    }

    @Override
    public void complete(NativeAd ad) {
        if (!finished) {
            Log.d(logTag, "Ad fetch ok");
            finished = true;
            super.complete(ad);
        }
    }

    @Override
    public void fail() {
        // This public path tracks no event of its own; notifyFailure is called directly with an
        // event when a specific cause is known.
        notifyFailure(null);
    }

    private void notifyFailure(final AdEvent event) {
        if (!finished) {
            finished = true;
            Log.i(logTag, "Ad fetch fail");

            if (event != null) {
                getTracker().track(event);
            }

            super.fail();
        }
    }

    @Override
    protected void onStart() {
        nativeAd = createNativeAd();
        // Set before loadAd(), so a callback delivered during loadAd itself is still accepted.
        requestPending = true;
        nativeAd.loadAd();
    }

    protected IMNative createNativeAd() {
        return new IMNative(this);
    }

    protected BatchAssetDownloader createAssetLoader(ExecutorService executor, Scheduler scheduler,
            AdTracker tracker) {
        return new BatchAssetDownloader(executor, scheduler, tracker);
    }

    /**
     * Moves the SDK ad, the bytes and the metadata into the content object and clears each field,
     * so afterwards only the loaded ad references them.
     */
    private NativeAd buildLoadedAd() {

        NativeAdContent content = new NativeAdContent();

        Log.v(logTag, "Transferring IMNative: " + nativeAd);
        content.nativeAd = nativeAd;
        nativeAd = null;

        content.imageBytes = imageBytes;
        imageBytes = null;
        content.iconBytes = iconBytes;
        iconBytes = null;

        content.metadata = metadata;
        metadata = null;

        return new InMobiLoadedAd(getTracker(), content);
    }

    @Override
    public void onNativeRequestFailed(IMErrorCode code) {

        if (!requestPending) {
            Log.w(logTag, "Ignored spurious event: " + code.name() + ": " + code);
            return;
        }

        requestPending = false;

        Log.i(logTag, "Metadata fetch failed: " + code.name() + ": " + code);

        AdEvent event = AdEvent.InMobiMetadataFetchFail;

        // Maps SDK error codes to tracked events. For example, NO_FILL becomes NoFill, and any
        // code not listed keeps the generic InMobiMetadataFetchFail.
        if (code == IMErrorCode.NO_FILL) {
            event = AdEvent.NoFill;
        } else if (code == IMErrorCode.INTERNAL_ERROR) {
            event = AdEvent.InMobiMetadataInternalError;
        } else if (code == IMErrorCode.NETWORK_ERROR) {
            event = AdEvent.InMobiMetadateNetworkError;
        }

        notifyFailure(event);
    }

    @Override
    public void onNativeRequestSucceeded(IMNative nativeAd) {

        if (!requestPending) {
            Log.w(logTag, "Ignored spurious success event from: " + nativeAd);
            return;
        }

        requestPending = false;

        // The pending request counts as consumed even here, so any later callback is ignored.
        if (nativeAd == null) {
            notifyFailure(AdEvent.InMobiMetadataError);
            return;
        }

        try {
            metadata = parseMetadata(nativeAd.getContent());
        } catch (InMobiParseException e) {

            notifyFailure(AdEvent.InMobiMetadataError);
            return;
        }

        // A landing URL is required because clicks open it. A null or empty URL fails the fetch
        // before any asset is downloaded.
        if (TextUtils.isEmpty(metadata.getLandingUrl())) {

            notifyFailure(AdEvent.InMobiFailEmptyLandingUrl);
            return;
        }

        Log.d(logTag, "Metadata fetch ok");

        startAssetLoading();

    }

    @Override
    public void onEvent(BatchAssetDownloader loader) {
        onAssetsComplete(loader);
    }

    private void startAssetLoading() {

        assetLoader = createAssetLoader(executor, scheduler, getTracker());
        // The fetcher is its own listener, and onEvent forwards to onAssetsComplete.
        assetLoader.setListener(this);

        assetLoader.addRequest(metadata.getImageUrl(), AdEvent.ImageFail);
        assetLoader.addRequest(metadata.getIconUrl(), AdEvent.IconFail);

        assetLoader.start();
    }

    /**
     * Wraps every JSON error, including the null-input case, in the checked InMobiParseException.
     */
    protected InMobiMetadata parseMetadata(String content) throws InMobiParseException {
        try {
            return parseJson(content);
        } catch (JSONException e) {

            throw new InMobiParseException("Failed to parse response", e);
        }
    }

    protected InMobiMetadata parseJson(String content) throws JSONException {

        if (content == null) {
            throw new JSONException("Null input given");
        }

        InMobiMetadata m = new InMobiMetadata();

        // getJSONObject and getString throw JSONException when a key is missing, so every field
        // read below is required.
        JSONObject json = new JSONObject(content);

        JSONObject icon = json.getJSONObject("icon_xhdpi");
        m.setIconUrl(icon.getString("url"));

        JSONObject image = json.getJSONObject("image_xhdpi");
        m.setImageUrl(image.getString("url"));

        m.setTitle(json.getString("title"));
        m.setSubtitle(json.getString("subtitle"));

        m.setCtaText(json.getString("cta_install"));
        m.setLandingUrl(json.getString("landing_url"));

        return m;
    }

    private void onAssetsComplete(BatchAssetDownloader loader) {

        // Ignores reports from any downloader but the current one. Because the field is cleared
        // below, a repeated report from the same loader is ignored too.
        if (loader != assetLoader) {
            return;
        }

        BatchAssetDownloader ended = assetLoader;
        assetLoader = null;

        // storeAssets handles a null map by logging and leaving the bytes unset, which then leads
        // to fail().
        Map<String, byte[]> map = ended.takeResults();
        storeAssets(map);

        // Both assets are required. For example, if the image arrives but the icon is missing,
        // storeAssets sets neither field and the fetch fails.
        if (imageBytes != null && iconBytes != null) {

            complete(buildLoadedAd());

        } else {

            fail();
        }
    }

    private void storeAssets(Map<String, byte[]> map) {

        if (map == null) {

            Log.i(logTag, "Failed to get assets");
            return;
        }

        // Each asset is looked up by the same URL it was requested with.
        byte[] icon = map.get(metadata.getIconUrl());
        byte[] image = map.get(metadata.getImageUrl());

        if (icon == null || image == null) {

            Log.i(logTag, "Failed to get assets");

        } else {

            imageBytes = icon;
            iconBytes = image;
            Log.d(logTag, "Got assets");
        }
    }
}
