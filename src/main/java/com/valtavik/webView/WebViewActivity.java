/*
 * Shows a URL in a full-screen web view inside its own activity, configured from the intent that
 * WebViewBridge.open builds: the URL, optional orientation settings, and an index to the extension
 * array stored by the bridge. Extensions are told when the activity and each web view are created
 * and when pages start, and they can claim any URL load. They are also told when the activity is
 * destroyed. Popup windows requested by a page get another web view stacked in the same container,
 * and downloads are handed to whatever app opens the URL.
 */
package com.valtavik.webView;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.main.R;
import com.valtavik.utils.ExternalResources;
import com.valtavik.utils.Log;
import com.valtavik.webView.customWebView.CustomWebChromeClient;
import com.valtavik.webView.customWebView.CustomWebChromeClientListener;
import com.valtavik.webView.customWebView.CustomWebView;
import com.valtavik.webView.customWebView.CustomWebViewClient;
import com.valtavik.webView.customWebView.CustomWebViewClientListener;
import com.valtavik.webView.extensions.WebViewExtension;

public class WebViewActivity extends Activity implements
                CustomWebViewClientListener,
                CustomWebChromeClientListener {

    private CustomWebViewClient webViewClient;
    private CustomWebChromeClient webChromeClient;
    private WebViewExtension[] extensions;
    private FrameLayout container;

    // MARK: View

    private @NonNull CustomWebView createWebView(@NonNull final Context context) {
        final CustomWebView webView = new CustomWebView(context);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> startDownload(url,
                userAgent,
                contentDisposition,
                mimeType,
                contentLength
        ));
        // Extensions see every web view, including popups made in onCreateWindow, after the
        // clients and download listener are attached.
        for (final WebViewExtension extension : extensions) {
            extension.onWebViewCreated(webView);
        }
        return webView;
    }

    private @NonNull LayoutParams createLayoutParams() {
        return new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
    }

    // MARK: Resources

    private @Nullable WebViewSettings getWebViewSettings() {
        return getIntent().getParcelableExtra("settings");
    }

    private int getLoadingTextId() {
        return ExternalResources.getTextId(this, "web_view_loading");
    }

    @Nullable
    private String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @NonNull
    private WebViewExtension[] getExtensions() {
        // The bridge removes the array when it hands it out, so a second lookup with the same
        // index, or the default -1 when no index was sent, gets an empty array.
        return WebViewBridge.getWebViewExtensions(getIntent().getIntExtra("web_view_index", -1));
    }

    // MARK: Actions

    private void startDownload(
            @NonNull final String url,
            @NonNull final String userAgent,
            @NonNull final String contentDisposition,
            @NonNull final String mimeType,
            final long contentLength
    ) {
        // Only the URL is used. The system picks an app for it, and when none exists the failure
        // is logged and the download is dropped.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e("[WebViewActivity] Activity not found for download. Exception: " + exception.getMessage());
        }
    }

    // MARK: Activity Lifecycle

    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @SuppressLint("WrongConstant")
    private void applyOrientation(WebViewSettings settings) {
        if (settings == null) {
            return;
        }
        final WebViewSettings.OrientationType orientationType = settings.getOrientation();
        // getValue is the ActivityInfo constant, for example LANDSCAPE maps to
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE; with no settings the manifest default stays.
        setRequestedOrientation(orientationType.getValue());
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.WebViewStyle);
        setupActionBar();
        applyOrientation(getWebViewSettings());

        // The loading text stands as the title until onTitleUpdated sets the page title.
        setTitle(getLoadingTextId());
        // Clients and extensions must exist before createWebView, which attaches them to the view.
        webViewClient = new CustomWebViewClient(this);
        webChromeClient = new CustomWebChromeClient(this);
        extensions = getExtensions();
        for (final WebViewExtension extension : extensions) {
            extension.onActivityCreated(this);
        }

        container = new FrameLayout(this);
        final CustomWebView webView = createWebView(this);
        container.addView(webView, createLayoutParams());
        setContentView(container, createLayoutParams());
        webView.loadUrl(getUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (final WebViewExtension extension : extensions) {
            extension.onActivityDestroyed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar Up button enabled in setupActionBar closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // MARK: - CustomWebViewClientListener

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull final String url) {
        // The first extension that returns true claims the URL and later extensions are not asked;
        // if none claims it, false goes back to the client.
        for (final WebViewExtension extension : extensions) {
            if (extension.shouldOverrideUrlLoading(url)) return true;
        }

        return false;
    }

    @Override
    public void onPageStared(@NonNull final String url) {
        for (final WebViewExtension extension : extensions) {
            extension.onPageStarted(url);
        }
    }

    // MARK: - CustomWebChromeClientListener

    @Override
    public void onTitleUpdated(final String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateWindow(final WebView view, final Message message) {
        // Added after the first view, the popup's view sits on top of it in the FrameLayout.
        final CustomWebView newWebView = createWebView(view.getContext());
        container.addView(newWebView, createLayoutParams());
        ((WebView.WebViewTransport)message.obj).setWebView(newWebView);
        message.sendToTarget();
        return true;
    }
}
