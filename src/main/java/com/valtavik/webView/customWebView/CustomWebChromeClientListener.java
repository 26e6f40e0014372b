package com.valtavik.webView.customWebView;

import android.os.Message;
import android.webkit.WebView;

/**
 * Receives title changes and popup window requests of a CustomWebChromeClient.
 */
public interface CustomWebChromeClientListener {
    /**
     * Called for every title the page reports.
     */
    void onTitleUpdated(String title);

    /** True when the listener puts a new web view in the message's WebViewTransport and sends it. */
    boolean onCreateWindow(WebView view, Message message);
}
