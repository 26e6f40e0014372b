/*
 * Builds the string map recorded for a received push: its push_id (empty when absent), the arrival
 * time in epoch milliseconds, and whether the user currently allows notifications for the app.
 */
package com.valtavik.service;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.valtavik.utils.JsonUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** What is known about an accepted push when it arrives. */
public class NotificationStatisticsCollector {
    public static Map<String, String> collectNotificationStatistics(Context context, JSONObject notificationData) {
        Map<String, String> stats = new HashMap<>();
        stats.put(PushNotificationData.PUSH_ID, JsonUtils.getString(notificationData, PushNotificationData.PUSH_ID, ""));
        // This is wall-clock time, so it can jump if the device clock changes.
        stats.put("received_at", String.valueOf(System.currentTimeMillis()));
        stats.put("notifications_enabled", String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled()));
        return stats;
    }
}
