/*
 * Passes push token outcomes to the Unity object named NotificationUtility as OnTokenReceived or
 * OnTokenError messages, and removes a posted notification by its id.
 */
package com.valtavik.service;

import android.app.NotificationManager;
import android.content.Context;

import com.valtavik.utils.HWUtils;

/** Hands push token results to the game's NotificationUtility object and cancels notifications. */
public class NotificationUtilityBase {
    public static void setToken(String token) {
        HWUtils.UnitySendMessage("NotificationUtility", "OnTokenReceived", token);
    }

    public static void setTokenError(String error) {
        HWUtils.UnitySendMessage("NotificationUtility", "OnTokenError", error);
    }

    public static void cancelNotification(int id, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If there is no notification service, nothing is cancelled and nothing is reported.
        if (nm != null)
            nm.cancel(id);
    }
}
