/*
 * Gathers app metadata for the Unity side: the launcher icon as PNG bytes, a StreamingAssets URL
 * pointing into either the base APK or a verified split APK, and the version name. The version is
 * read by reflection from Unity's BuildConfig and cached after the first success. Lookup failures
 * are logged and produce 0 or an empty string instead of exceptions.
 */
package com.valtavik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

public class AppInfo {

    private static String cachedVersion;

    /**
     * Returns 0 when the package lookup fails, which makes getStreamingAssetsPath build a path
     * under the splitcompat/0 directory.
     */
    private static int getVersionCode(@NonNull Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Failed to get version code: " + e);
        }
        return versionCode;
    }

    private static String getSplitName(@NonNull Context context) {
        // Strips the app package and one separator from the resource package; for example,
        // "com.example.app.assets" with app package "com.example.app" gives "assets". substring
        // throws if the resource package is not longer than the app package.
        return ExternalResources.getPackage(context).substring(context.getPackageName().length() + 1);
    }

    public static byte[] getAppIcon() {
        Activity activity = UnityPlayer.currentActivity;

        Drawable icon = activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo());

        Bitmap bitmap = Utils.drawableToBitmap(activity.getApplicationContext(), icon);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }

    /**
     * Returns path to StreamingAssets in the form "jar:file://" + APK path + "!/assets".
     * <p>
     * When the assets are in a split, the verified split APK under files/splitcompat/&lt;versionCode&gt;/verified-splits
     * is used if it exists; otherwise the base APK is used.
     */
    public static String getStreamingAssetsPath() {
        Context context = MainActivity.current();
        String apkFile = null;

        // When the resource package is the app's own, the assets live in the base APK.
        if (context.getPackageName().equals(ExternalResources.getPackage(context))) {
            apkFile = MainActivity.current().getPackageResourcePath();
        } else {
            File rootDir = context.getFilesDir();
            File splitCompat = new File(rootDir, "splitcompat");
            // Builds files/splitcompat/<versionCode>/verified-splits/<split>.apk; for example,
            // version code 42 and split "assets" give
            // .../splitcompat/42/verified-splits/assets.apk.
            File version = new File(splitCompat, Integer.toString(getVersionCode(context)));
            File localSplitApk = new File(version, String.format("verified-splits/%s.apk", getSplitName(context)));
            apkFile = localSplitApk.getAbsolutePath();
            Log.i("Tried an apk file here: " + apkFile + ", exists: " + localSplitApk.exists());

            if (!localSplitApk.exists()) {
                // Local split APK doesn't exist: fall back to the base APK
                apkFile = MainActivity.current().getPackageResourcePath();
            }
        }

        String path = "jar:file://" + apkFile + "!/assets";

        Log.i("Streaming assets path is now: " + path);
        return path;
    }

    public static String getVersion() {
        // An empty cached value counts as uncached, so a failed lookup is retried on the next
        // call.
        if (!TextUtils.isEmpty(cachedVersion)) {
            return cachedVersion;
        }

        try {
            Class clazz = Class.forName("com.unity3d.player.BuildConfig");
            Field field = clazz.getDeclaredField("VERSION_NAME");
            return cachedVersion = (String) field.get(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            Log.e("Failed to get version: " + e);
        }

        return "";
    }
}
