/*
 * Reads a push payload into what a notification needs: an id, collapsed and big
 * NotificationContent, a small icon resource id, a priority and a ticker. All of it is read in the
 * constructor, and building both contents downloads their images. The key constants are shared
 * with NotificationContent, which adds the BIG prefix for the expanded view.
 */
package com.valtavik.service;

import android.content.Context;

import com.valtavik.utils.InternalResources;
import com.valtavik.utils.JsonUtils;

import org.json.JSONObject;

/**
 * What a push payload asks the notification to show. The payload's keys (all of them that the push
 * classes read besides necessary_token, config, remove_push_id and push_id) are named here.
 */
public class PushNotificationData {
    public static final String PUSH_ID = "push_id";
    public static final String SMALL_ICON = "small_icon";
    public static final String PRIORITY = "priority";
    public static final String TICKER = "ticker";
    /** Prefix of the big content's keys: big_title, big_text, big_image... */
    public static final String BIG = "big_";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String ICON = "icon";
    public static final String IMAGE = "image";
    public static final String TITLE_COLOR = "title_color";
    public static final String TEXT_COLOR = "text_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String USE_SYSTEM_LAYOUT = "use_system_layout";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_DESCRIPTION = "channel_description";
    public static final String CHANNEL_IMPORTANCE = "channel_importance";
    public static final String CHANNEL_SHOW_BADGE = "channel_show_badge";
    public static final String CHANNEL_LOCKSCREEN_VISIBILITY = "channel_lockscreen_visibility";
    public static final String VIBRATION = "vibration";
    public static final String SOUND_ENABLED = "sound_enabled";
    public static final String SOUND = "sound";

    /**
     * Drawable name used when small_icon is missing or names no drawable.
     */
    private static final String DEFAULT_SMALL_ICON = "notification_app_icon";

    private final int id;
    private final NotificationContent content;
    private final NotificationContent bigContent;
    private final int smallIcon;
    private final int priority;
    private final String ticker;

    public PushNotificationData(Context context, JSONObject data) {
        // A missing or non-numeric push_id gives 0. A numeric string such as "17" gives 17 through
        // optInt.
        id = JsonUtils.getInt(data, PUSH_ID, 0);
        content = new NotificationContent(data, "");
        // Always there, empty when the payload has no big content.
        bigContent = new NotificationContent(data, BIG);
        String iconName = JsonUtils.getString(data, SMALL_ICON, "");
        // An empty name skips the lookup. An unknown name also yields 0, and either case falls
        // through to the default icon. If the default drawable is missing as well, smallIcon ends
        // up 0.
        int icon = iconName.isEmpty() ? 0 : InternalResources.getIdentifier(context, iconName, "drawable");
        smallIcon = icon != 0 ? icon : InternalResources.getIdentifier(context, DEFAULT_SMALL_ICON, "drawable");
        // Priority defaults to 0 and ticker to the empty string, never null.
        priority = JsonUtils.getInt(data, PRIORITY, 0);
        ticker = JsonUtils.getString(data, TICKER, "");
    }

    public int getId() {
        return id;
    }

    public NotificationContent getContent() {
        return content;
    }

    public NotificationContent getBigContent() {
        return bigContent;
    }

    /**
     * Only a big title, text or image counts. A payload with just big_icon or big colours gives
     * false, even though bigContent holds them.
     */
    public boolean hasBigContent() {
        return bigContent.title != null || bigContent.text != null || bigContent.image != null;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getPriority() {
        return priority;
    }

    public String getTicker() {
        return ticker;
    }
}
