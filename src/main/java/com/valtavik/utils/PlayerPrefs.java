/*
 * Reads and writes string values in Unity's PlayerPrefs store. getString URL-decodes them as UTF-8
 * and putString URL-encodes them, and both reach the same file through prefs().
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Unity's PlayerPrefs read and written from Java: Unity keeps them in the shared preferences file
 * "<package>.v2.playerprefs", with string values URL-encoded.
 */
public class PlayerPrefs {
    public static String getString(Context context, String key, String defaultValue) {
        String stored = prefs(context).getString(key, null);
        // A missing key and a stored value that does not decode (a stray "%", for example) both
        // give defaultValue.
        if (stored == null)
            return defaultValue;
        try {
            return URLDecoder.decode(stored, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            // apply() writes to disk asynchronously, but the new value is visible at once to later
            // reads in this process.
            prefs(context).edit().putString(key, URLEncoder.encode(value, "UTF-8")).apply();
        } catch (UnsupportedEncodingException e) {
            android.util.Log.e("Unity", "[PlayerPrefs] Can't encode " + key + ": " + e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }
}
