/*
 * Turns an incoming push payload (a JSON object) into a posted Android notification, but only when
 * its necessary_token field equals i-am-retargeting, ignoring case. buildNotification runs the
 * steps in a fixed order: it merges any "config" object into the stored REMOTE_CONFIG_1
 * preference, cancels the notification named by remove_push_id, builds and posts the new
 * notification, then hands collected statistics to the optional logger. showNotification gets its
 * channel from ChannelsManagerBase and reads the display fields through PushNotificationData. It
 * uses system styles or custom RemoteViews layouts depending on the API level. No notification is
 * posted when push_id is missing, when no channel id comes back, or when an activity is current
 * while the process is foreground or visible.
 */
package com.valtavik.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valtavik.external.R;
import com.valtavik.utils.ActivityProvider;
import com.valtavik.utils.InternalResources;
import com.valtavik.utils.JsonUtils;
import com.valtavik.utils.PlayerPrefs;
import com.valtavik.utils.Utils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBuilder {
    /**
     * The config merge and the cancellation happen even when showNotification later returns early.
     * The logger is called for every accepted push, whether or not a notification was actually
     * posted.
     */
    public static void buildNotification(Context context, JSONObject notificationData, Class<? extends Activity> activityClass, PushLogger logger) {
        if (!isCasinoNotification(notificationData)) {
            Log.d("Unity", "necessary_token is missing or necessary_token != i-am-retargeting. It's not our push, so skip it!");
            return;
        }

        mergeRemoteConfig(notificationData, context);
        cancelRemovedNotification(notificationData, context);
        showNotification(notificationData, context, activityClass);
        if (logger != null) {
            logger.logPush(context, NotificationStatisticsCollector.collectNotificationStatistics(context, notificationData));
        }
    }

    /**
     * Receives the statistics map for each accepted push; buildNotification accepts a null logger
     * and then skips logging.
     */
    public interface PushLogger {
        void logPush(@NonNull Context context, Map<String, String> stats);
    }

    //Check necessary_token value. If token exists and token == i-am-retargeting (ignoring case), this is our push.
    public static boolean isCasinoNotification(JSONObject notificationData) {
        // The empty string is passed as the fallback for a missing field, and it fails the
        // comparison below. Calling equalsIgnoreCase on the literal also returns false rather than
        // throwing if the token comes back null.
        String token = JsonUtils.getString(notificationData, "necessary_token", "");
        return "i-am-retargeting".equalsIgnoreCase(token);
    }

    private static void cancelRemovedNotification(JSONObject notificationData, Context context) {
        // Without this key nothing is cancelled; the 0 passed below is only the fallback handed to
        // JsonUtils.
        if (!notificationData.has("remove_push_id")) return;

        int pushId = JsonUtils.getInt(notificationData, "remove_push_id", 0);
        NotificationUtilityBase.cancelNotification(pushId, context);
    }

    private static void mergeRemoteConfig(JSONObject notificationData, Context context) {
        if (!notificationData.has("config")) {
            return;
        }
        JSONObject config = null;
        try {
            // The cast throws ClassCastException when "config" is not a JSON object, for example a
            // plain string. The catch logs it and leaves config null, so the merge is skipped.
            config = (JSONObject) notificationData.get("config");
        } catch (Exception ex) {
            Log.e("Unity", "Error while parsing remote config " + ex.getMessage());
        }
        if (config == null) {
            return;
        }

        // The stored config is kept URL-encoded, so it is decoded before parsing. When parsing
        // yields null, the incoming config is stored as it is instead of being merged.
        JSONObject localConfig = JsonUtils.parseString(Uri.decode(PlayerPrefs.getString(context, "REMOTE_CONFIG_1", null)));
        if (localConfig != null) {
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Keys from the push overwrite same-named stored keys, and keys only in the
                    // stored copy survive; the merge is shallow. Example: stored {a:1,b:2} and
                    // incoming {b:3} give {a:1,b:3}.
                    localConfig.put(key, config.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            config = localConfig;
        }

        // The value is encoded to match the Uri.decode applied when it is read back.
        PlayerPrefs.putString(context, "REMOTE_CONFIG_1", Uri.encode(config.toString()));
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private static void showNotification(JSONObject notificationData, Context c, Class<? extends Activity> activityClass) {
        // push_id is only checked for presence here; the id actually used for posting comes from
        // PushNotificationData.getId().
        if (!notificationData.has("push_id")) {
            Log.d("Unity", "_push_id is missing!");
            return;
        }

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // The channel step runs before the foreground check, so it happens even when nothing is
        // posted.
        ChannelConfig config = ChannelsManagerBase.createChannel(c, notificationData, nm);
        if (config == null || TextUtils.isEmpty(config.getChannelId())) return;
        // When an activity is current and the process is foreground or visible, nothing is posted.
        // The config merge and cancellation have already run, and the caller still logs the push.
        if (ActivityProvider.current() != null && isAppInForeground()) return;

        PushNotificationData notificationDataProtocol = new PushNotificationData(c, notificationData);

        Intent intent = new Intent(c.getApplicationContext(), activityClass);
        // The whole payload travels as a string extra so that the opened activity can read it.
        intent.putExtra("notificationData", notificationData.toString());

        // FLAG_IMMUTABLE only exists from API 23, hence the version check. FLAG_CANCEL_CURRENT
        // replaces an earlier PendingIntent with the same request code, so a repeated id carries
        // the new payload.
        int piFlags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_CANCEL_CURRENT;
        // The notification id doubles as the request code, which gives each push id its own
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(c, notificationDataProtocol.getId(), intent, piFlags);

        // Starting bits for setDefaults; the vibration and sound default bits are OR-ed in below.
        int defaults = 16;
        if(config.isVibrationEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, config.getChannelId())
                .setContentIntent(pi)
                .setContentTitle(notificationDataProtocol.getContent().title)
                .setContentText(notificationDataProtocol.getContent().text)
                .setSmallIcon(notificationDataProtocol.getSmallIcon());

        // The content image, when present, is preferred over the icon as the large icon. With
        // neither, no large icon is set.
        Bitmap largeIcon = notificationDataProtocol.getContent().image != null ? notificationDataProtocol.getContent().image : notificationDataProtocol.getContent().icon;
        if(largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // A big-content image selects BigPictureStyle, and bigLargeIcon(null) hides the large icon
        // while expanded. Otherwise BigTextStyle shows the big title and text.
        if (notificationDataProtocol.hasBigContent()) {
            if (notificationDataProtocol.getBigContent().image != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(notificationDataProtocol.getBigContent().title)
                        .bigLargeIcon(null)
                        .bigPicture(notificationDataProtocol.getBigContent().image));
            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(notificationDataProtocol.getBigContent().title)
                        .bigText(notificationDataProtocol.getBigContent().text));
            }
        }

        // A raw resource named by the channel config gives a custom sound. If the name is empty or
        // no such resource exists, the system default sound bit is added instead.
        if (config.isSoundEnabled()) {
            Uri soundUri = getSoundUri(c, config.getSoundName());
            if (soundUri != null)
                builder.setSound(soundUri);
            else
                defaults |= Notification.DEFAULT_SOUND;
        }

        // Must come after the sound step, since that step may add DEFAULT_SOUND to defaults.
        builder.setDefaults(defaults);

        int priority = notificationDataProtocol.getPriority();
        // Priorities outside PRIORITY_MIN..PRIORITY_MAX (-2..2) leave the builder's default
        // priority; e.g. 5 is ignored.
        if (priority >= NotificationCompat.PRIORITY_MIN && priority <= NotificationCompat.PRIORITY_MAX) {
            builder.setPriority(priority);
        }

        String tickerText = notificationDataProtocol.getTicker();
        // An empty ticker leaves the ticker unset; getTicker must return non-null because isEmpty
        // is called on it directly.
        if (!tickerText.isEmpty()) {
            builder.setTicker(tickerText);
        }

        // custom layouts are disabled on API 31 and higher
        boolean customLayoutDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        // When skipped, the title, text and styles set above are shown in system layouts.
        if (!customLayoutDisabled) {
            if (!notificationDataProtocol.getContent().useSystemLayout) {
                builder.setCustomContentView(buildRemoteViews(c, notificationDataProtocol.getContent(), false));
                // The heads-up view gets its own RemoteViews instance built from the same content.
                builder.setCustomHeadsUpContentView(buildRemoteViews(c, notificationDataProtocol.getContent(), false));
            }
            // useSystemLayout is read before hasBigContent is checked, so getBigContent() must
            // return an object even when there is no big content.
            if (!notificationDataProtocol.getBigContent().useSystemLayout && notificationDataProtocol.hasBigContent()) {
                builder.setCustomBigContentView(buildRemoteViews(c, notificationDataProtocol.getBigContent(), true));
            }
        }

        // Posting under the id of an earlier push replaces that notification.
        nm.notify(notificationDataProtocol.getId(), builder.build());
    }

    /**
     * Fills the big or the normal layout with the title, the text, their colors, an icon, an
     * optional image and the background color.
     */
    private static RemoteViews buildRemoteViews(Context context, NotificationContent notificationContent, boolean isBigNotification) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                isBigNotification ? R.layout.big_custom_notification_view : R.layout.custom_notification_view);

        remoteView.setTextViewText(R.id.notification_title, notificationContent.title);
        remoteView.setTextColor(R.id.notification_title, notificationContent.titleColor);
        remoteView.setTextViewText(R.id.notification_text, notificationContent.text);
        remoteView.setTextColor(R.id.notification_text, notificationContent.textColor);
        // Without a content icon, the resource named notification_app_icon is tried through
        // Utils.tryDecodeResource.
        Bitmap iconBitmap = notificationContent.icon != null ? notificationContent.icon : Utils.tryDecodeResource(context, "notification_app_icon");
        remoteView.setImageViewBitmap(R.id.notification_icon, iconBitmap);

        // Both image views are hidden first and shown only when an image exists, so the layout
        // collapses when there is none.
        remoteView.setViewVisibility(R.id.notification_image, View.GONE);
        remoteView.setViewVisibility(R.id.notification_image_helper, View.GONE);

        if (notificationContent.image != null) {
            remoteView.setViewVisibility(R.id.notification_image, View.VISIBLE);
            remoteView.setViewVisibility(R.id.notification_image_helper, View.VISIBLE);
            remoteView.setImageViewBitmap(R.id.notification_image, notificationContent.image);
        }

        // RemoteViews applies this by calling setBackgroundColor on the root layout view with the
        // given int.
        remoteView.setInt(R.id.notification_layout, "setBackgroundColor", notificationContent.backgroundColor);

        return remoteView;
    }

    private static Uri getSoundUri(Context context, String sound) {
        // A null or empty name, or a name with no raw resource (id 0), returns null so that the
        // caller falls back to the default sound.
        if (sound == null || sound.isEmpty()) return null;
        int resId = InternalResources.getIdentifier(context, sound, "raw");
        if (resId == 0) return null;
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    /**
     * Reads this process's importance and counts FOREGROUND or VISIBLE as in the foreground. Any
     * exception is logged and treated as background, which lets the notification be shown.
     */
    private static boolean isAppInForeground() {
        try {
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(myProcess);
            return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (Exception e) {
            Log.e("Unity", "[NotificationBuilder] isAppInForeground. Exception: " + e);
        }
        return false;
    }
}
