/*
 * Builds one view of a notification from a push payload by reading each key as the prefix plus a
 * base name, so "" reads the collapsed keys and "big_" the expanded ones. The constructor fills
 * every final field once. Missing texts stay null, and missing or unparsable colours fall back to
 * black, dark grey and white. The icon and image are downloaded one after the other while the
 * object is built, so construction blocks on the network.
 */
package com.valtavik.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.valtavik.utils.JsonUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import static com.valtavik.service.PushNotificationData.*;

/**
 * One view of a notification (collapsed, or big with the "big_" keys): texts, colours, and the icon
 * and image downloaded from the URLs in the payload.
 */
public class NotificationContent {
    public final String title;
    public final String text;
    public final Bitmap icon;
    public final Bitmap image;
    public final boolean useSystemLayout;
    public final int titleColor;
    public final int textColor;
    public final int backgroundColor;

    /**
     * Each download can wait up to 10 s to connect and 10 s per read, so one constructor call can
     * block for several of these periods in turn.
     */
    NotificationContent(JSONObject data, String prefix) {
        title = JsonUtils.getString(data, prefix + TITLE, null);
        text = JsonUtils.getString(data, prefix + TEXT, null);
        icon = loadBitmap(JsonUtils.getString(data, prefix + ICON, null));
        image = loadBitmap(JsonUtils.getString(data, prefix + IMAGE, null));
        useSystemLayout = data.optBoolean(prefix + USE_SYSTEM_LAYOUT, false);
        titleColor = color(data, prefix + TITLE_COLOR, Color.BLACK);
        textColor = color(data, prefix + TEXT_COLOR, Color.DKGRAY);
        backgroundColor = color(data, prefix + BACKGROUND_COLOR, Color.WHITE);
    }

    /**
     * Both an empty or missing value and one that Color.parseColor rejects give the fallback, so a
     * bad colour never throws. For example, "#FF0000" gives 0xFFFF0000.
     */
    private static int color(JSONObject data, String key, int fallback) {
        String value = JsonUtils.getString(data, key, "");
        try {
            return value.isEmpty() ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Returns null for a null or empty URL and for any failure to connect or read. It also returns
     * null when decodeStream cannot make an image of the bytes. The try-with-resources closes the
     * stream on every path.
     */
    private static Bitmap loadBitmap(String url) {
        if (url == null || url.isEmpty())
            return null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e("Unity", "[NotificationContent] Can't load " + url + ": " + e);
            return null;
        }
    }
}
