package com.valtavik.webView.customWebView;

import androidx.annotation.NonNull;

/**
 * Receives the page events of a CustomWebViewClient.
 */
public interface CustomWebViewClientListener {
    /** True when the URL is taken by the listener and the web view must not load it. */
    boolean shouldOverrideUrlLoading(@NonNull String url);

    /**
     * Called when a page starts loading, with its URL.
     */
    void onPageStared(@NonNull String url);
}
