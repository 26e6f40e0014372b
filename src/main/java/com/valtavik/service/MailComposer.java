/*
 * Opens an email chooser from Unity, optionally with an image attachment. With an image path the
 * file is shared through a FileProvider URI as ACTION_SEND, with read access granted to every app
 * that can handle the intent. Without one, ACTION_SENDTO with a mailto address limits the choice
 * to mail apps. The chooser reports its picked target by broadcasting to
 * ShareScreenshotResultReceiver, and the activity result for request 10014 runs returnCallback and
 * drops the pending success callback.
 */
package com.valtavik.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.ExternalResources;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class MailComposer {
    /**
     * Set by each show call, run at most once by invokeShareScreenshotSuccess, and cleared when
     * the chooser returns, so it only runs if success is signalled first.
     */
    private static Runnable pendingCallback;

    public static void invokeShareScreenshotSuccess() {
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    public static void show(String emailRecipient, String emailSubject, String emailBody, String imagePath, Runnable callback, Runnable returnCallback, Runnable errorCallback) {
        pendingCallback = callback;

        Intent intent = new Intent()
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                .putExtra(Intent.EXTRA_TEXT, emailBody);
        if (!TextUtils.isEmpty(emailRecipient)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailRecipient});
        }

        if (!TextUtils.isEmpty(imagePath)) {
            intent.setAction(Intent.ACTION_SEND);
            // The authority is the package name plus .ImageCacheProvider and must match a provider
            // the app declares.
            Uri contentUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".ImageCacheProvider", new File(imagePath));
            List<ResolveInfo> resInfoList = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                UnityPlayer.currentActivity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
        }

        Activity activity = UnityPlayer.currentActivity;

        // From API 31 a PendingIntent must state its mutability; a mutable one lets the system add
        // the chosen target to the broadcast.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        // Registered before the chooser starts; 10014 must match the request code used below.
        MainActivity.current().listenToActivityResult(10014, (resultCode, data) -> {
            returnCallback.run();
            pendingCallback = null;
        });

        PendingIntent pi = PendingIntent.getBroadcast(activity, 0, new Intent(activity, ShareScreenshotResultReceiver.class), flags);
        UnityPlayer.currentActivity.startActivityForResult(Intent.createChooser(intent, ExternalResources.getString("popup_email_sent"), pi.getIntentSender()), 10014);
    }
}
