/*
 * Drives FirebaseMessagingManager as a messaging service under Robolectric. Token requests end as
 * NotificationUtility messages recorded by GameMessages, and incoming pushes arrive as intent
 * extras. The push test sets this process's importance to choose background or foreground and
 * seeds the Unity player preferences. It then checks which notifications are posted, their
 * content, channel and tap intent, the merged config preference, and the list of per-push
 * statistics. push() and setImportance() build the inputs, and playerPref() reads a preference
 * back in plain form.
 */
package com.valtavik.firebase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.valtavik.utils.GameMessages;
import com.valtavik.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tokenOrItsErrorReachesTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No gms package is installed yet, so this request ends in the "no google play services"
        // error.
        FirebaseMessagingManager.getToken();
        shadowOf(getMainLooper()).idle();

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(activity.getPackageManager()).installPackage(gms);
        // With the package present but no token issued, the fetch fails.
        FirebaseMessagingManager.getToken();
        shadowOf(getMainLooper()).idle();
        // Setting issuedToken lets the fetch succeed with that token; finally clears it so it
        // cannot carry into other tests.
        FirebaseMessaging.issuedToken = "token-1";
        try {
            FirebaseMessagingManager.getToken();
            shadowOf(getMainLooper()).idle();
        } finally {
            FirebaseMessaging.issuedToken = null;
        }
        // A token refresh delivered straight to the service also reaches the game.
        Robolectric.buildService(FirebaseMessagingManager.class).create().get().onNewToken("token-2");

        List<String> messages = GameMessages.received();
        assertEquals(List.of("NotificationUtility.OnTokenError(There is no google play services.)",
                "NotificationUtility.OnTokenError(Fetching FCM registration token failed)",
                "NotificationUtility.OnTokenReceived(token-1)",
                "NotificationUtility.OnTokenReceived(token-2)"), messages);
    }

    @Test
    public void oursArePostedUnlessInForegroundAndATapReachesTheRunningGame() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Cached importance counts as background, where pushes that carry the token get posted.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Seeds an existing encoded remote config for the merge checked at the end.
        app.getSharedPreferences("com.valtavik.main.v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("REMOTE_CONFIG_1", "%257B%2522a%2522%253A1%252C%2522b%2522%253A1%257D").commit();
        // big_image points at a local PNG through a file URI, so the big picture needs no network.
        String image = new File("src/main/res/drawable/notification_app_icon.png").toURI().toString();

        // Push 3's token differs only in letter case. It is counted in the statistics but missing
        // from the active notifications, and push 7 asks to remove id 3.
        push("necessary_token", "I-Am-Retargeting", "push_id", "3", "title", "Old");
        push("necessary_token", "i-am-retargeting", "push_id", "7", "remove_push_id", "3", "title", "Bonus",
                "text", "Spin now", "ticker", "Bonus!", "channel_id", "promo", "channel_name", "Promotions",
                "config", "{\"b\":2,\"c\":3}");
        push("necessary_token", "i-am-retargeting", "push_id", "8", "title", "Jackpot", "big_title", "Jackpot!",
                "big_image", image);
        // Without necessary_token this push is neither posted nor counted.
        push("push_id", "9", "title", "Not ours");
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // In the foreground, push 10 is counted but not posted.
        push("necessary_token", "i-am-retargeting", "push_id", "10", "title", "While playing");

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Keyed and sorted by notification id, which the assertions below take to equal push_id.
        TreeMap<Integer, Notification> held = new TreeMap<>();
        for (StatusBarNotification posted : nm.getActiveNotifications())
            held.put(posted.getId(), posted.getNotification());
        assertEquals(List.of(7, 8), new ArrayList<>(held.keySet()));

        Notification bonus = held.get(7);
        assertEquals("Bonus", bonus.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Spin now", bonus.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Bonus!", bonus.tickerText.toString());
        assertEquals("promo", bonus.getChannelId());
        assertEquals("Promotions", nm.getNotificationChannel("promo").getName().toString());
        // Sending the tap intent starts an activity; newIntent hands it to the running
        // MainActivity, whose intent then carries the push data as JSON in notificationData.
        bonus.contentIntent.send();
        main.newIntent(shadowOf(app).getNextStartedActivity());
        Intent opens = main.get().getIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Bonus", new JSONObject(opens.getStringExtra("notificationData")).getString("title"));

        Notification jackpot = held.get(8);
        // Push 8 has no channel_id, so it lands on the "default" channel.
        assertEquals("default", jackpot.getChannelId());
        assertEquals(Notification.BigPictureStyle.class.getName(), jackpot.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Jackpot!", jackpot.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());

        // Key a, which push 7's config lacks, survives from the seeded value, and b and c match
        // push 7's config.
        assertEquals("{\"a\":1,\"b\":2,\"c\":3}", playerPref("REMOTE_CONFIG_1"));
        JSONArray stats = new JSONArray(playerPref("PUSH_STATISTICS"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < stats.length(); i++)
            ids.add(stats.getJSONObject(i).getString("push_id"));
        // Every push carrying the token is counted in arrival order, whether it was posted,
        // removed or held back in the foreground.
        assertEquals(List.of("3", "7", "8", "10"), ids);
    }

    private void push(String... data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments alternate key and value, so callers must pass pairs.
        for (int i = 0; i < data.length; i += 2)
            intent.putExtra(data[i], data[i + 1]);
        // startCommand hands the intent to the service, as the system would when delivering a
        // message.
        Robolectric.buildService(FirebaseMessagingManager.class, intent).create().startCommand(0, 1);
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Matched by pid, so the importance applies to this process.
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /** The value as the game reads it: Unity's URL-encoding, then the URI-encoding the push code adds. */
    private String playerPref(String key) throws Exception {
        String raw = app.getSharedPreferences("com.valtavik.main.v2.playerprefs", Context.MODE_PRIVATE).getString(key, null);
        return Uri.decode(URLDecoder.decode(raw, "UTF-8"));
    }
}
