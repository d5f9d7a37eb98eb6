/*
 * Drives the about WebView: it installs itself as the WebView's client, loads the start page and
 * tracks a PageState from the page callbacks, calling its single listener on each change. Clicked
 * links are routed three ways: feedback forum links open the UserVoice forum, links without
 * inapp=1 go out through a VIEW intent, and the rest load in the WebView. The callbacks share
 * pendingUrl, currentUrl and hasError to ignore events for other URLs. They hold ERROR until load,
 * reload or goBack clears it.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranenor.framework.Listener;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.List;

public class AboutWebViewClient extends WebViewClient
{

    public AboutWebViewClient(Context context, WebView webView)
    {
        state = PageState.INIT;
        hasError = false;
        this.context = context;
        this.webView = webView;
        webView.setWebViewClient(this);
    }

    // Links of the form feedback host /forums/<id> open the in-app feedback forum
    private boolean handleFeedbackLink(Uri uri)
    {
    	boolean handled = false;
    	if (!"feedback.site.example".equalsIgnoreCase(uri.getHost()))
    		return false;
    	List list = uri.getPathSegments();
    	// Needs exactly two path segments. For example, /forums/42 opens forum 42, while
    	// /forums/abc fails to parse and returns false, so the link is treated like any other.
    	if (list != null && list.size() == 2 && "forums".equalsIgnoreCase((String)list.get(0)))
    	{
    		try
    		{
    			openForum(Integer.parseInt((String)list.get(1)));
    			handled = true;
    		}
    		catch (NumberFormatException _ex)
    		{
    			handled = false;
    		}
    	}
    	return handled;
    }

    private boolean handleUrl(String url)
    {
        // true means the link was consumed here and the WebView must not load it; false lets the
        // WebView load it.
        boolean handled = true;
        Uri uri = Uri.parse(url);
        if (!handleFeedbackLink(uri))
        {
            if (opensInBrowser(uri))
            {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                launchIntent(intent);
            } else
            {
                handled = false;
            }
        }
        return handled;
    }

    private void load(String url)
    {
        hasError = false;
        // pendingUrl makes onPageStarted ignore starts of other URLs until this one begins.
        pendingUrl = url;
        currentUrl = url;
        webView.loadUrl(url);
    }

    private void notifyListener()
    {
        if (listener != null)
        {
            listener.onEvent(this);
        }
    }

    // A link stays in the WebView only when its "inapp" query parameter is 1
    private boolean opensInBrowser(Uri uri)
    {
    	boolean useBrowser = true;
    	String inApp;
    	if(uri == null) {
    		inApp = null;
    	} else {
    	    inApp = uri.getQueryParameter("inapp");
    	}
    	// A missing, empty or non-numeric inapp keeps the browser. For example, inapp=1 stays in
    	// the WebView, while inapp=2 or inapp=yes opens outside.
    	if(!TextUtils.isEmpty(inApp)) {
    		int value;
    		try {
                value = Integer.parseInt(inApp);
                useBrowser = value != 1 ? true : false;
            } catch (NumberFormatException numberformatexception) {
            }
    	}
    	return useBrowser;
    }

    protected String getStartUrl()
    {
        AboutUrlBuilder aboutUrlBuilder = (new AboutUrlBuilder(context));
        return aboutUrlBuilder.buildUrl();
    }

    public PageState getState()
    {
        return state;
    }

    protected void launchIntent(Intent intent)
    {
        context.startActivity(intent);
    }

    protected void openForum(int forumId)
    {
    	Config config = new Config("forum.site.example");
    	config.setForumId(forumId);
    	UserVoice.init(config, context);
    	UserVoice.launchForum(context);
    }

    public void onPageFinished(WebView view, String url)
    {
    	// Only a finish of the tracked URL, with no error on record, reports OK.
    	if(!hasError && currentUrl != null && currentUrl.equals(url)) {
    		state = PageState.OK;
    		notifyListener();
    	}
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
    	label0:
    	{
    		// After an error, starts are ignored so the state stays ERROR.
    		if(hasError)
    			break label0;
    		if(pendingUrl != null)
    		{
    			if(!pendingUrl.equals(url))
    				break label0;
    			pendingUrl = null;
    		}
    		boolean stateChanged;
    		// The listener hears only the step into LOADING, not repeated starts while already
    		// loading.
    		if(state != PageState.LOADING)
    			stateChanged = true;
    		else
    			stateChanged = false;
    		state = PageState.LOADING;
    		// Links followed inside the WebView become the tracked URL.
    		currentUrl = url;
    		if(stateChanged)
    			notifyListener();
    	}
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    	label0:
    	{
    		// Only the first error for the tracked URL counts; errors for other URLs are ignored.
    		if(!hasError && currentUrl != null)
    		{
    			if(!currentUrl.equals(failingUrl))
    				break label0;
    			state = PageState.ERROR;
    			hasError = true;
    			notifyListener();
    		}
    		
    	}
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	return handleUrl(url);
    }

    public void reload()
    {
    	// INIT loads the start page and ERROR retries the tracked URL; LOADING and OK are left
    	// alone.
    	switch(state)
    	{
    	case INIT:
    		load(getStartUrl());
    		break;
    	case ERROR:
    		hasError = false;
    		load(currentUrl);
    		break;
    	default:
    		break;
    	}
    }

    public void setListener(Listener<AboutWebViewClient> newListener)
    {
        listener = newListener;
    }
    
    public boolean goBack() {
    	boolean wentBack;
        if(webView.canGoBack()) {
            // Clears the error so callbacks for the history page can update the state again.
            hasError = false;
            webView.goBack();
            return true;
        } else {
            wentBack = false;
        }
        return wentBack;
    }

    
    private final Context context;
    protected String currentUrl;
    private boolean hasError;
    private Listener<AboutWebViewClient> listener;
    private String pendingUrl;
    private PageState state;
    private WebView webView;
}
