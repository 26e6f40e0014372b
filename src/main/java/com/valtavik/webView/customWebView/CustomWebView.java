package com.valtavik.webView.customWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/**
 * A web view set up for the game's pages: JavaScript and DOM storage on, and popup windows
 * allowed, which reach the chrome client's onCreateWindow.
 */
public class CustomWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(@NonNull final Context context) {
        super(context);
        final WebSettings settings = getSettings();
        // Multiple windows plus automatic JavaScript opening make window.open reach onCreateWindow
        // instead of loading in this view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
