package com.dranenor.speedtest.nativead.util;

import android.util.Log;

import com.dranenor.framework.Listener;
import com.dranenor.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an asset from a url into memory.
 * 
 * If a listener is attached it is called when the run completes.
 */
public class AssetDownloader implements Runnable {
    
    private static final String TAG = AssetDownloader.class.getSimpleName();
    final String url;
    /**
     * Volatile because setListener and takeData are called from threads other than the one running
     * run.
     */
    private volatile Listener<AssetDownloader> listener;
    private volatile byte [] data;
    
    public AssetDownloader(String url) {
        this.url = url;
    }
    
    /**
     * Set the listener that will be called when the task completes.
     *  
     * It is only called if non-null, and the listener is set to null
     * before the call. 
     */
    public void setListener(Listener<AssetDownloader> listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void run() {
        // A failed download leaves data null. The finally still notifies the listener, so
        // listeners see a failure as takeData returning null.
        try {
            download();
        } catch (Exception e) {
            Log.i(TAG, "Failed to download asset", e);
            return;
        } finally {
            notifyListener();
        }
    }
    
    /**
     * Once the result is taken, result is released. The assumption here is that
     * once a thing has been downloaded you're going to do something useful with
     * it so there's no sense holding it. Once you take the data, any subsequent
     * calls will return null.
     */
    public byte [] takeData() {
        byte [] data = this.data;
        this.data = null;
        return data;
    }
    
    private void download() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = openStream(url);
            StreamUtils.copy(is, os);
            // Assigned only after the whole stream is copied, so partial content is never exposed.
            // An empty stream gives an empty array, not null.
            data = os.toByteArray();
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
        }
    }
    
    private void notifyListener() {
        // Copied and cleared before the call, so each listener that is set fires at most once.
        Listener<AssetDownloader> listener = this.listener;
        if (listener != null) {
            this.listener = null;
            listener.onEvent(this);
        }
    }

    protected InputStream openStream(String url) throws IOException {
        URL theURL = new URL(url);
        return new BufferedInputStream(theURL.openStream());
    }

    /**
     * Unlike takeData, this leaves data in place.
     */
    protected byte [] getData() {
        return data;
    }
}
