// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk), which this machine lacks: the integration
// check. It checks what it can see on the device, the permissions the SDK needs, and logs each under its tag.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";

    public static void validateIntegration(Activity activity) {
        List<String> requested;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions == null ? List.of() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            requested = List.of();
        }
        // Checks only these two permissions; the real helper also verifies adapters.
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
            Log.i(TAG, permission + (requested.contains(permission) ? " - VERIFIED" : " - MISSING"));
    }
}
