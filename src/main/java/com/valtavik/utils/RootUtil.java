/*
 * Heuristic root check: true when the build tags contain "test-keys" or when any of the listed su
 * or Superuser paths exists. False only means none of these was found.
 */
package com.valtavik.utils;

import android.os.Build;

import java.io.File;

/** Tells whether the device looks rooted: test-signed build, an su binary or a root manager app. */
public class RootUtil {
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    public static boolean isDeviceRooted() {
        // The tag check runs first, and when it is true no file is touched.
        return hasTestKeys() || hasRootPath();
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasRootPath() {
        // Stops at the first path that exists.
        for (String path : ROOT_PATHS)
            if (new File(path).exists())
                return true;
        return false;
    }
}
