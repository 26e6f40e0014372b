package com.valtavik.webView.extensions;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/**
 * Extends a WebViewActivity launch; the game implements it and passes instances to
 * WebViewBridge.open.
 */
public interface WebViewExtension {
    /**
     * Receives the WebViewActivity that hosts the web views.
     */
    void onActivityCreated(@NonNull Activity activity);

    /**
     * Pairs with onActivityCreated, for the same launch.
     */
    void onActivityDestroyed();

    /** Called for the first web view and for each popup web view. */
    void onWebViewCreated(@NonNull WebView webView);

    /**
     * Called as each page starts loading.
     */
    void onPageStarted(@NonNull String url);

    /** True when the extension takes the URL, so the web view does not load it. */
    boolean shouldOverrideUrlLoading(@NonNull String url);
}
