package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavik.activities.MainActivity;

public class DeferredDeepLinkListener {
    public interface DDLCallback {
        void OnDeepLink(String link);
    }

    /**
     * Once set - the listener will always be on, registers a listener on the SharedPreferences
     * @param listener triggered on deep link, either immediately if one is stored or once one is stored later
     */
    public static void init(DDLCallback listener) {
        if (listener == null)
            return;

        SharedPreferences sharedPreferences = MainActivity.current().getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);

        // A stored link is delivered once, immediately, and no listener is registered then. Each
        // call with no stored link registers another listener.
        if (sharedPreferences.contains("deeplink")) {
            listener.OnDeepLink(sharedPreferences.getString("deeplink", null));
            return;
        }

        // SharedPreferences holds change listeners weakly, so this lambda may be collected because
        // nothing else references it.
        sharedPreferences.registerOnSharedPreferenceChangeListener((SharedPreferences sp, String key) -> {
            if (!"deeplink".equals(key)) {
                return;
            }

            listener.OnDeepLink(sp.getString(key, null));
        });
    }
}
