/*
 * Shows the about page in a WebView and mirrors its load state with a progress bar and a status
 * text. onCreateView builds an AboutWebViewClient and registers the fragment as its listener, so
 * each state change comes back through onEvent. onResume shows the current state, asks the client
 * to reload and binds the screen helper. onPause stops the status animation and unbinds the
 * helper.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranenor.framework.Listener;
import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.app.ActivityScreenBinder;
import com.dranenor.speedtest.app.BackHandler;
import com.dranenor.speedtest.softfacade.MainActivity;
import com.dranenor.speedtest.softfacade.style.BaseSpeedTestFragment;
import com.yuelong.wangsuceshi.R;

public class AboutFragment extends PromptFragment
    implements Listener<AboutWebViewClient>, BackHandler
{

    public AboutFragment()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setInfoInstance(this);
        screenHelper = new ActivityScreenBinder((MainActivity) getActivity(), this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.info, container, false);
        webView = (WebView)view.findViewById(R.id.webview);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        statusView = (TextView)view.findViewById(R.id.statusText);
        webView.getSettings().setJavaScriptEnabled(true);
        // Colour 0 is fully transparent, so the layout behind the WebView shows through the page.
        webView.setBackgroundColor(0);
        ViewCompat.setLayerType(webView, View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setOverScrollMode(webView, View.OVER_SCROLL_NEVER);
        webView.setFocusable(true);
        // The client registers itself on the WebView in its constructor, so page callbacks reach
        // it from here on.
        controller = new AboutWebViewClient(getActivity(), webView);
        controller.setListener(this);
        return view;
    }

    /**
     * Returns false when no client exists yet or the WebView has no history, which leaves the back
     * press to the caller.
     */
    public boolean handleBack()
    {
        boolean handled = false;
        if (controller != null)
        {
            handled = controller.goBack();
        }
        return handled;
    }

    public void onEvent(AboutWebViewClient client)
    {
        PageState aboutPageState = client.getState();
        switch(aboutPageState) {
        // INIT falls through to LOADING: both show only the spinner and leave the WebView's
        // visibility as it was.
        case INIT:
        	case LOADING:
        	progressBar.setVisibility(View.VISIBLE);
        	statusView.setVisibility(View.GONE);
        	statusView.setAnimation(null);
        	break;
        case OK:
        	progressBar.setVisibility(View.GONE);
        	statusView.setVisibility(View.GONE);
        	statusView.setAnimation(null);
        	webView.setVisibility(View.VISIBLE);
        	break;
        // ERROR hides the page and pulses the status text with the shared glow animation until the
        // next state change or onPause.
        case ERROR: {
        	progressBar.setVisibility(View.GONE);
        	statusView.setVisibility(View.VISIBLE);
        	AlphaAnimation animation = BaseSpeedTestFragment.createGlowAnimation();
        	statusView.setAnimation(animation);
        	animation.start();
        	webView.setVisibility(View.GONE);
        }
        }
    }

    public void onPause()
    {
        statusView.setAnimation(null);
        screenHelper.unbind();
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        SpeedTestApplication.getAnalytics().trackPageView("/about");
        Log.d("SpeedTestDebug", "onResume");
        // Syncing the views first shows the stored state at once. reload then acts only in INIT or
        // ERROR, so a page that is already loaded or loading is kept. controller comes from
        // onCreateView, which must have run.
        onEvent(controller);
        controller.reload();
        webView.requestFocus();
        screenHelper.bind();
    }

    private AboutWebViewClient controller;
    private ProgressBar progressBar;
    private ActivityScreenBinder screenHelper;
    private TextView statusView;
    private WebView webView;
}
