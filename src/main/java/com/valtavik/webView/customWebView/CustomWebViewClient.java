/*
 * Forwards URL loading decisions and page starts to one listener. Both shouldOverrideUrlLoading
 * overloads reduce to a plain URL string for the same listener method, so the request-based and
 * string-based WebView callbacks behave alike.
 */
package com.valtavik.webView.customWebView;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * Hands URL loading decisions and page starts to its listener.
 */
public class CustomWebViewClient extends WebViewClient {
    private final CustomWebViewClientListener listener;

    public CustomWebViewClient(@NonNull final CustomWebViewClientListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // The request's Uri is turned into its string form before the listener decides.
        return listener.shouldOverrideUrlLoading(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return listener.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Called after super, with the listener method name as it is declared.
        listener.onPageStared(url);
    }
}
