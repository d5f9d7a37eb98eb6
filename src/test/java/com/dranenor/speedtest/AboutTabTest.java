/*
 * Tests the Info tab's web page under Robolectric. Each test launches the app through AppRun,
 * switches to the Info tab, and then calls the WebView client's callbacks by hand: page started,
 * page finished, received error and URL override. It then reads the visibilities of the progress,
 * status text and web view. No page really loads; the shadow WebView only records the last loaded
 * URL and the history entries pushed into it. setUp must run before any helper, because the
 * helpers read the activity and tab host it stores. tearDown stops the run, so the server and the
 * queued executor work don't reach the next test.
 */
package com.dranenor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import com.dranenor.speedtestengine.SpeedTestEngine;
import com.yuelong.wangsuceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AboutTabTest {
    private AppRun run;
    private Activity activity;
    private TabHost tabHost;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        activity = run.launch();
        tabHost = activity.findViewById(android.R.id.tabhost);
        // Every test starts on the Info tab, so the about page load has already been requested
        // before the test body runs.
        showTab("Info");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void showTab(String tag) {
        tabHost.setCurrentTabByTag(tag);
        // Lets the main looper run for 400 ms, so the tab change and the load it triggers are
        // processed before anything is checked.
        AppRun.idle(400);
    }

    private WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(webView());
    }

    private WebViewClient client() {
        // This is the client the activity installed; calling its methods stands in for the events
        // a real WebView would send.
        return shadowWeb().getWebViewClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theTabLoadsTheAboutPageWithTheDeviceQueryAndShowsItWhenLoaded() {
        String url = shadowWeb().getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // The loaded URL must be the formatted about-page address followed directly by a query
        // string.
        assertTrue(url, url.startsWith(activity.getString(R.string.about_page_url_fmt) + "?"));
        // Comparing lists checks the order of the query parameter names, not only which names are
        // present.
        assertEquals(Arrays.asList("appver", "carrier", "lat", "lon", "model", "network", "osver", "device_id",
                "xpixels", "ypixels", "xdpi", "ydpi", "generalizedDpi", "generalizedSize", "orientation"),
                Arrays.asList(uri.getQueryParameterNames().toArray()));
        assertEquals("1.0.0.1", uri.getQueryParameter("appver"));
        assertEquals(Build.MODEL, uri.getQueryParameter("model"));
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), uri.getQueryParameter("osver"));
        assertEquals(SpeedTestEngine.getInstance().getDeviceId(), uri.getQueryParameter("device_id"));
        // Before any client callback, only the progress indicator is expected to show.
        assertEquals(View.VISIBLE, visibility(R.id.progress));

        // A start and a finish for the requested URL itself are what hide the progress and show
        // the page.
        client().onPageStarted(webView(), url, null);
        client().onPageFinished(webView(), url);
        assertEquals(View.GONE, visibility(R.id.progress));
        assertEquals(View.GONE, visibility(R.id.statusText));
        assertEquals(View.VISIBLE, visibility(R.id.webview));
    }

    @Test
    public void aFailedLoadPulsesTheErrorTextAndReturningToTheTabTriesAgain() {
        String url = shadowWeb().getLastLoadedUrl();
        client().onPageStarted(webView(), url, null);
        client().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals(View.GONE, visibility(R.id.progress));
        assertEquals(View.VISIBLE, visibility(R.id.statusText));
        // The pulse is checked only as an animation being attached to the status text.
        assertNotNull(activity.findViewById(R.id.statusText).getAnimation());
        assertEquals(View.GONE, visibility(R.id.webview));

        // Leaving the tab and coming back must load the same URL again and reset to the progress
        // state.
        showTab("Test");
        showTab("Info");
        assertEquals(url, shadowWeb().getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        assertEquals(View.GONE, visibility(R.id.statusText));
    }

    @Test
    public void onlyTheRequestedPageMovesTheLoadStateAndAFailedPageIsRetriedOnResume() {
        String url = shadowWeb().getLastLoadedUrl();
        // Callbacks for a URL other than the requested one must leave the progress showing.
        client().onPageStarted(webView(), "https://api.example/elsewhere", null);
        client().onPageFinished(webView(), "https://api.example/elsewhere");
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        client().onPageStarted(webView(), url, null);
        // An error for a sub-resource URL, here an image, must not show the error text.
        client().onReceivedError(webView(), WebViewClient.ERROR_CONNECT, "image", "https://api.example/logo.png");
        assertEquals(View.GONE, visibility(R.id.statusText));

        client().onReceivedError(webView(), WebViewClient.ERROR_CONNECT, "refused", url);
        // After an error on the requested URL, a new page start alone does not clear the error
        // text.
        client().onPageStarted(webView(), url, null);
        assertEquals(View.VISIBLE, visibility(R.id.statusText));

        // Pausing and resuming the activity retries the failed page, so the next start shows
        // progress again and hides the error.
        run.controller.pause().resume();
        client().onPageStarted(webView(), url, null);
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        assertEquals(View.GONE, visibility(R.id.statusText));
    }

    @Test
    public void linksOpenTheForumStayInAppOrGoToTheBrowser() {
        // A feedback-site forum link with a numeric id is handled in the app. It logs under the
        // UserVoice tag with the forum host and id, and starts no activity.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://feedback.site.example/forums/42"));
        assertTrue(ShadowLog.getLogsForTag("UserVoice").get(0).msg.endsWith("site=forum.site.example forum=42"));
        // With inapp=1 the client returns false, so the WebView loads the page itself and no
        // activity is started.
        assertFalse(client().shouldOverrideUrlLoading(webView(), "https://api.example/faq?inapp=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other link is consumed and opened with an ACTION_VIEW intent for the same URL.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://www.example.org/terms"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.org/terms", intent.getDataString());
    }

    @Test
    public void linkRoutingRules() {
        // Forum links match without regard to the case of the host or path, and inapp=0 does not
        // stop a forum link. Browser links include a non-numeric id, an extra path segment, a
        // different host, and inapp values other than 1.
        String[] forum = {"https://FEEDBACK.site.example/Forums/7", "https://feedback.site.example/forums/8?inapp=0"};
        String[] browser = {"https://feedback.site.example/forums/abc", "https://feedback.site.example/forums/9/topics",
                "https://www.example.org/forums/10", "https://api.example/faq?inapp=0", "https://api.example/faq?inapp=yes"};
        for (String url : forum) {
            assertTrue(url, client().shouldOverrideUrlLoading(webView(), url));
            assertNull(url, shadowOf(activity).getNextStartedActivity());
        }
        // Two log lines for the two forum links show that each forum link logs exactly once.
        assertEquals(2, ShadowLog.getLogsForTag("UserVoice").size());
        for (String url : browser) {
            assertTrue(url, client().shouldOverrideUrlLoading(webView(), url));
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // The count is unchanged, so no browser link writes a UserVoice log.
        assertEquals(2, ShadowLog.getLogsForTag("UserVoice").size());
    }

    @Test
    public void theBackKeyWalksThePageHistoryBeforeLeaving() {
        // Two history entries let the first back press go back inside the page history.
        shadowWeb().pushEntryToHistory(shadowWeb().getLastLoadedUrl());
        shadowWeb().pushEntryToHistory("https://api.example/faq?inapp=1");
        pressBack();
        assertEquals(1, shadowWeb().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack();
        // The second press finds no earlier entry: goBack is not called again and the activity
        // finishes.
        assertEquals(1, shadowWeb().getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends both the down and the up event of a back press, then runs the looper so the resulting
     * navigation or finish is processed.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idle(100);
    }
}
