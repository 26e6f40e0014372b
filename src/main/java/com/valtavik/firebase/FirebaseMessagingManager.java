/*
 * Connects Firebase Cloud Messaging to the app's notification code. getToken fetches the
 * registration token on demand and onNewToken receives refreshed ones, and both hand the token to
 * NotificationUtilityBase.setToken. Each failure branch in getToken reports through setTokenError
 * instead. onMessageReceived turns a message's data payload into a notification that opens
 * MainActivity, passing StatisticsManager.LogPush to the notification builder.
 */
package com.valtavik.firebase;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.valtavik.service.NotificationBuilder;
import com.valtavik.service.NotificationUtilityBase;
import com.valtavik.service.StatisticsManager;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.JsonUtils;
import com.valtavik.utils.Log;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class FirebaseMessagingManager extends FirebaseMessagingService
{
    public static void getToken()
    {
        // The check and the request run on the Unity activity's UI thread, and the token itself
        // arrives later in the completion listener.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (!HWUtils.areGooglePlayServicesAvailable()) {
                NotificationUtilityBase.setTokenError("There is no google play services.");
                return;
            }

            // The outer catch covers failures while starting the request, and the inner one covers
            // failures inside the listener, such as getResult throwing.
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    try
                    {
                        if (!task.isSuccessful()) {
                            NotificationUtilityBase.setTokenError("Fetching FCM registration token failed");
                            return;
                        }

                        String token = task.getResult();
                        if (token != null) {
                            NotificationUtilityBase.setToken(token);
                        } else {
                            NotificationUtilityBase.setTokenError("FCM result is null");
                        }
                    }
                    catch (Exception e) {
                        NotificationUtilityBase.setTokenError(e.getMessage());
                    }
                });
            } catch (Exception e) {
                NotificationUtilityBase.setTokenError(e.getMessage());
            }
        });
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        Map<String,String> data = remoteMessage.getData();
        // Only the data map is used, so a message with nothing in it produces no notification,
        // only a debug log.
        if (!data.isEmpty()) {
            NotificationBuilder.buildNotification(getBaseContext(), JsonUtils.parseMap(data), MainActivity.class, StatisticsManager::LogPush);
        }
        else {
            Log.d("Data is empty or null");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.i("[FirebaseMessagingManager] 'onNewToken' invoked.");
        NotificationUtilityBase.setToken(token);
    }
}
