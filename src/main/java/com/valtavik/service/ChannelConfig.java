/*
 * Reads a notification channel's settings from a push payload's JSON, falling back to a fixed
 * default for each missing key, and exposes them through getters. DEFAULT_CHANNEL is an empty
 * payload run through the same constructor. Some getters return the same field under two names,
 * such as getId and getChannelId. The audio content type and usage are constants rather than
 * payload values.
 */
package com.valtavik.service;

import android.app.NotificationManager;
import android.media.AudioAttributes;

import com.valtavik.utils.JsonUtils;

import org.json.JSONObject;

import static com.valtavik.service.PushNotificationData.*;

/** The notification channel a push payload configures; keys it lacks take the default channel's values. */
public class ChannelConfig {
    /**
     * Built from an empty object, this channel has the id default and the name Default. It has
     * IMPORTANCE_DEFAULT, a shown badge and no vibration, with sound on but no sound name.
     */
    public static final ChannelConfig DEFAULT_CHANNEL = new ChannelConfig(new JSONObject());

    private final String id;
    private final String name;
    private final String description;
    private final int importance;
    private final boolean showBadge;
    private final int lockscreenVisibility;
    private final boolean vibrationEnabled;
    private final boolean soundEnabled;
    private final String soundName;

    public ChannelConfig(JSONObject json) {
        id = JsonUtils.getString(json, CHANNEL_ID, "default");
        name = JsonUtils.getString(json, CHANNEL_NAME, "Default");
        description = JsonUtils.getString(json, CHANNEL_DESCRIPTION, null);
        importance = JsonUtils.getInt(json, CHANNEL_IMPORTANCE, NotificationManager.IMPORTANCE_DEFAULT);
        // optBoolean also accepts the strings true and false and falls back to the default for any
        // other value.
        showBadge = json.optBoolean(CHANNEL_SHOW_BADGE, true);
        lockscreenVisibility = JsonUtils.getInt(json, CHANNEL_LOCKSCREEN_VISIBILITY, NotificationManager.VISIBILITY_NO_OVERRIDE);
        // Vibration stays off unless the payload asks for it, while sound stays on unless the
        // payload turns it off.
        vibrationEnabled = json.optBoolean(VIBRATION, false);
        soundEnabled = json.optBoolean(SOUND_ENABLED, true);
        // The sound name is read independently of soundEnabled, so a payload can name a sound
        // while sound is off.
        soundName = JsonUtils.getString(json, SOUND, null);
    }

    public String getId() {
        return id;
    }

    public String getChannelId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public int getLockscreenVisibility() {
        return lockscreenVisibility;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean hasSound() {
        return soundEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public String getSoundName() {
        return soundName;
    }

    public int getContentType() {
        return AudioAttributes.CONTENT_TYPE_SONIFICATION;
    }

    public int getUsage() {
        return AudioAttributes.USAGE_NOTIFICATION;
    }
}
