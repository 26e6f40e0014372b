/*
 * Forwards WebView title changes and popup window requests to the single listener given at
 * construction.
 */
package com.valtavik.webView.customWebView;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/**
 * Hands page titles and popup window requests to its listener.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private final CustomWebChromeClientListener listener;

    public CustomWebChromeClient(@NonNull final CustomWebChromeClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);
        // super runs first, then the listener gets the new title.
        listener.onTitleUpdated(title);
    }

    @Override
    public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture,
                                  final Message resultMsg) {
        // The listener's answer is returned to WebView. True means it has put a new WebView into
        // resultMsg's transport and sent it, and false drops the popup.
        return listener.onCreateWindow(view, resultMsg);
    }
}
