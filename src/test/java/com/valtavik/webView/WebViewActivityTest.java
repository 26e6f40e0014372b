/*
 * Opens WebViewActivity through WebViewBridge, which starts it from MainActivity for a result,
 * carrying the URL, the settings and the extension objects. It then checks how the activity wires
 * its web view: orientation from the settings, title from the page, URL overrides offered to the
 * extensions, pop-up windows, downloads and lifecycle calls. A second launch with null settings
 * and no extensions shows that extensions belong only to the launch that passed them.
 */
package com.valtavik.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valtavik.activities.MainActivity;
import com.valtavik.webView.extensions.WebViewExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /** Records its calls as the game's extension sees them; takes the URLs with its prefix. */
    private static class Extension implements WebViewExtension {
        final List<String> calls = new ArrayList<>();
        /**
         * The URL prefix this extension claims; shouldOverrideUrlLoading answers true only for
         * URLs that start with it.
         */
        final String takes;

        Extension(String takes) { this.takes = takes; }

        public void onActivityCreated(Activity activity) { calls.add("created"); }
        public void onActivityDestroyed() { calls.add("destroyed"); }
        public void onWebViewCreated(WebView webView) { calls.add("web view"); }
        public void onPageStarted(String url) { calls.add("page " + url); }
        public boolean shouldOverrideUrlLoading(String url) {
            calls.add("asked " + url);
            return url.startsWith(takes);
        }
    }

    private ActivityController<WebViewActivity> open(MainActivity main, String url, WebViewSettings settings, Object... extensions) {
        WebViewBridge.open(url, settings, extensions);
        // The bridge only records the start request; Robolectric then builds the activity from
        // that captured intent and runs it to resumed.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
    }

    @Test
    public void extensionsFollowTheWebViewsOfTheirLaunch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Extension games = new Extension("casino:"), mail = new Extension("mailto:");
        ActivityController<WebViewActivity> controller = open(main, "https://example.com/news", new WebViewSettings(1), games, mail);
        WebViewActivity activity = controller.get();
        // WebViewSettings(1) yields sensor landscape; the null settings of the second launch leave
        // the orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Before any page title arrives, the activity shows a loading title.
        assertEquals("Loading…", activity.getTitle().toString());
        FrameLayout container = (FrameLayout) shadowOf(activity).getContentView();
        WebView webView = (WebView) container.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://example.com/news", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageStarted(webView, "https://example.com/news", null);
        // The games extension claims casino: and the mail extension is never asked, as its call
        // list shows: asking stops at the first extension that answers true.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "casino://table/7"));
        // Neither extension claims https, so both are asked in launch order and the web view loads
        // the URL itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        shadow.getWebChromeClient().onReceivedTitle(webView, "News");
        assertEquals("News", activity.getTitle().toString());
        Message popup = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        popup.obj = transport;
        // The pop-up becomes a second web view at index 1 of the same container, handed back
        // through the transport, and each extension gets another "web view" call for it.
        assertTrue(shadow.getWebChromeClient().onCreateWindow(webView, false, true, popup));
        assertEquals(container.getChildAt(1), transport.getWebView());
        shadow.getDownloadListener().onDownloadStart("https://example.com/a.pdf", "agent", "", "application/pdf", 10);
        // A download starts another activity whose data is the file's URL.
        assertEquals("https://example.com/a.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        // Destroying the activity sends "destroyed" to each extension after all the calls above.
        controller.destroy();
        assertEquals(List.of("created", "web view", "page https://example.com/news", "asked casino://table/7",
                "asked https://example.com/next", "web view", "destroyed"), games.calls);
        assertEquals(List.of("created", "web view", "page https://example.com/news",
                "asked https://example.com/next", "web view", "destroyed"), mail.calls);

        // A second launch has only its own extensions (none) and the default orientation.
        activity = open(main, "https://example.com/rules", null).get();
        webView = (WebView) ((FrameLayout) shadowOf(activity).getContentView()).getChildAt(0);
        assertEquals("https://example.com/rules", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // The first launch's casino extension is not consulted here, so the URL is not overridden.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "casino://table/7"));
    }
}
