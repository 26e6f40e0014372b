package com.valtavik.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valtavik.activities.MainActivity;
import com.valtavik.webView.customWebView.CustomWebView;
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
    /** Records its calls as the game's extension would see them; takes URLs with its prefix. */
    private static class Extension implements WebViewExtension {
        final List<String> calls = new ArrayList<>();
        final String takes;

        Extension(String takes) {
            this.takes = takes;
        }

        public void onActivityCreated(Activity activity) { calls.add("created " + activity.getClass().getSimpleName()); }
        public void onActivityDestroyed() { calls.add("destroyed"); }
        public void onWebViewCreated(WebView webView) { calls.add("web view " + webView.getClass().getSimpleName()); }
        public void onPageStarted(String url) { calls.add("page " + url); }
        public boolean shouldOverrideUrlLoading(String url) {
            calls.add("override " + url);
            return url.startsWith(takes);
        }
    }

    @Test
    public void extensionsFollowTheWebViewsOfEachLaunch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Extension games = new Extension("casino:"), links = new Extension("mailto:");
        WebViewBridge.open("https://example.com/news", new WebViewSettings(1), new Object[]{games, links});
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity activity = controller.get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("Loading…", activity.getTitle().toString());
        FrameLayout container = (FrameLayout) shadowOf(activity).getContentView();
        WebView webView = (WebView) container.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://example.com/news", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        shadow.getWebViewClient().onPageStarted(webView, "https://example.com/news", null);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "casino://table/7"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        shadow.getWebChromeClient().onReceivedTitle(webView, "News");
        assertEquals("News", activity.getTitle().toString());

        Message popup = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        popup.obj = transport;
        assertTrue(shadow.getWebChromeClient().onCreateWindow(webView, false, true, popup));
        assertEquals(2, container.getChildCount());
        assertTrue(transport.getWebView() instanceof CustomWebView);
        assertEquals(container.getChildAt(1), transport.getWebView());

        shadow.getDownloadListener().onDownloadStart("https://example.com/app.apk", "agent", "", "application/vnd.android.package-archive", 10);
        assertEquals("https://example.com/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.destroy();

        assertEquals(List.of("created WebViewActivity", "web view CustomWebView", "page https://example.com/news",
                "override casino://table/7", "override https://example.com/next", "web view CustomWebView", "destroyed"),
                games.calls);
        assertEquals(List.of("created WebViewActivity", "web view CustomWebView", "page https://example.com/news",
                "override https://example.com/next", "web view CustomWebView", "destroyed"), links.calls);

        WebViewBridge.open("https://example.com/rules", null, new Object[0]);
        intent = shadowOf(main).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) ((FrameLayout) shadowOf(activity).getContentView()).getChildAt(0);
        assertEquals("https://example.com/rules", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "casino://table/7"));
        assertEquals(7, games.calls.size());
    }
}
