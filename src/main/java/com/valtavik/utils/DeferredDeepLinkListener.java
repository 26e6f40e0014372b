package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavik.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DeferredDeepLinkListener {
    // SharedPreferences holds change listeners weakly, so each registered one is kept here.
    private static final List<SharedPreferences.OnSharedPreferenceChangeListener> registered = new ArrayList<>();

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

        SharedPreferences.OnSharedPreferenceChangeListener changeListener = (SharedPreferences sp, String key) -> {
            if (!"deeplink".equals(key)) {
                return;
            }

            listener.OnDeepLink(sp.getString(key, null));
        };
        registered.add(changeListener);
        sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);
    }
}
