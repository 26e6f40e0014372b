/*
 * Hands a Unity caller's URL, settings and extension objects to WebViewActivity. Extensions cannot
 * travel in an Intent, so open stores them in a static map under an index and puts only that index
 * in the intent. The activity takes them back out with getWebViewExtensions, which removes the
 * entry.
 */
package com.valtavik.webView;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.webView.extensions.WebViewExtension;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class WebViewBridge {

    private static final Map<Integer, WebViewExtension[]> extensionsByIndex = new HashMap<>();
    private static Integer nextIndex = 0;

    // MARK: Extensions

    private static void storeExtensions(@NonNull final Object[] params) {
        final WebViewExtension[] extensions = new WebViewExtension[params.length];
        for (int i = 0; i < params.length; i++) {
            // Every param must be a WebViewExtension, or this cast throws ClassCastException.
            extensions[i] = (WebViewExtension)params[i];
        }
        extensionsByIndex.put(nextIndex, extensions);
    }

    public static @NonNull WebViewExtension[] getWebViewExtensions(final @NonNull Integer index) {
        if (!extensionsByIndex.containsKey(index)) return new WebViewExtension[0];
        final WebViewExtension[] extensions = extensionsByIndex.get(index);
        extensionsByIndex.remove(index);
        return extensions;
    }

    // MARK: Open

    public static void open(
            @NonNull final String url,
            @Nullable final WebViewSettings settings,
            final @NonNull Object [] params
    ) {
        storeExtensions(params);
        final Intent intent = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("settings", settings);
        // storeExtensions used the current value of nextIndex, so the post-increment here sends
        // that same key and then moves on; for example, the first open uses 0 and the next uses 1.
        intent.putExtra("web_view_index", nextIndex++);
        UnityPlayer.currentActivity.startActivityForResult(intent, 5723713);
    }
}
