/*
 * Tracks runtime permission requests for one activity and reports each result to listeners as an
 * integer status: 0 undetermined, 1 denied, 2 granted. requestPermission queues the listener under
 * its permission string and asks the system. The activity must pass its permission result into
 * onRequestPermissionsResult, which computes each status, records in shared preferences that a
 * result was seen, and then notifies and clears that permission's queue. That recorded flag is
 * what later lets a check tell a refused permission (DENIED) from one not yet answered
 * (UNDETERMINED).
 */
package com.valtavik.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    private final Activity activity;
    /**
     * Pending listeners keyed by permission string; several callers asking for the same permission
     * share one list until a result arrives.
     */
    private final Map<String, List<IPermissionListener>> listenersByPermission;

    public PermissionManager(Activity activity) {
        this.activity = activity;
        this.listenersByPermission = new HashMap<>();
    }

    /**
     * Not granted with a rationale to show, or not granted with no result recorded yet, both give
     * UNDETERMINED; only not granted, no rationale and a recorded result give DENIED. E.g. a first
     * request the user refuses: if no rationale is offered and nothing is recorded yet, this
     * returns UNDETERMINED; once onRequestPermissionsResult has recorded the result, the same
     * check returns DENIED.
     */
    private int getPermissionStatus(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    ? PermissionStatus.UNDETERMINED.getCode()
                    : isPermissionNotDenied(activity, permission)
                    ? PermissionStatus.UNDETERMINED.getCode()
                    : PermissionStatus.DENIED.getCode();
        } else {
            return PermissionStatus.GRANTED.getCode();
        }
    }

    // True until a permission result has been recorded for this permission.
    private static boolean isPermissionNotDenied(Activity activity, String permission) {
        return activity.getSharedPreferences(
                "preference_permission", Context.MODE_PRIVATE
        ).getBoolean(permission, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestSystemPermission(String permission, IPermissionListener listener) {
        // Request code 1 is the value onRequestPermissionsResult filters on; results carrying any
        // other code are ignored.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permission},
                    1
            );
        } else {
            Log.d("[PermissionManager] Permission \"" + permission + "\" granted.");
            listener.onSuccess(PermissionStatus.GRANTED.getCode());

            // Removes the whole queue for this permission, not only the listener just called.
            this.listenersByPermission.remove(permission);
        }
    }

    private static void markPermissionDenied(Activity activity, String permission) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "preference_permission", Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores false under the permission name, which isPermissionNotDenied reads as "a result
        // has been recorded", whatever that result was.
        editor.putBoolean(permission, false);

        editor.apply();
    }

    public int checkPermissionGranted(int permissionType) {
        // An unknown type code maps to NONE, whose permission string is empty.
        return getPermissionStatus(PermissionType.fromInt(permissionType).getPermission());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions) {
        if (requestCode == 1) {
            for (String permission : permissions) {
                // The status is read before the flag is written on the next line, so this check
                // still sees the state from before this result was recorded.
                int permissionStatus = getPermissionStatus(permission);

                markPermissionDenied(activity, permission);

                // A permission with no queued listeners (the activity was recreated meanwhile) has
                // nobody to tell.
                if (this.listenersByPermission.containsKey(permission))
                    for (IPermissionListener listener : this.listenersByPermission.get(permission))
                        if (listener != null)
                            listener.onSuccess(permissionStatus);

                this.listenersByPermission.remove(permission);
            }
        }
    }

    public void requestPermission(int permissionType, IPermissionListener listener) {
        requestPermission(PermissionType.fromInt(permissionType).getPermission(), listener);
    }

    public void requestPermission(String permission, IPermissionListener listener) {
        Log.d("[PermissionManager] Request permission: " + permission);

        // Below API 23 permissions are granted at install time, so the listener hears GRANTED at
        // once and nothing is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("[PermissionManager] Permission \"" + permission + "\" granted.");
            listener.onSuccess(PermissionStatus.GRANTED.getCode());
        } else {
            List<IPermissionListener> listenersList;

            if (this.listenersByPermission.containsKey(permission)) {
                listenersList = this.listenersByPermission.get(permission);
            } else {
                listenersList = new ArrayList<>();
                this.listenersByPermission.put(permission, listenersList);
            }

            // The listener is queued before the system call so that both the already-granted
            // branch and the later result callback find it.
            listenersList.add(listener);

            requestSystemPermission(permission, listener);
        }
    }

    private enum PermissionStatus {
        UNDETERMINED(0),
        DENIED(1),
        GRANTED(2);

        private final int code;

        PermissionStatus(int code) {
            this.code = code;
        }

        private int getCode() {
            return this.code;
        }
    }

    public enum PermissionType {
        NONE(-1, ""),
        MICROPHONE(0, Manifest.permission.RECORD_AUDIO);

        private final int code;
        private final String permission;

        PermissionType(int code, String permission) {
            this.code = code;
            this.permission = permission;
        }

        private int getCode() {
            return this.code;
        }

        private String getPermission() {
            return this.permission;
        }

        /**
         * Linear search by code; any value other than -1 or 0 also gives NONE.
         */
        public static PermissionType fromInt(int value) {
            for (PermissionType permissionType : PermissionType.values())
                if (permissionType.getCode() == value)
                    return permissionType;
            return NONE;
        }
    }

    public static abstract class PermissionListener implements IPermissionListener {

        public abstract void onSuccess(boolean success);

        @Override
        public void onSuccess(int result) {
            // Collapses the three-state code to a boolean: only GRANTED is true, while
            // UNDETERMINED and DENIED are both false.
            onSuccess(result == PermissionStatus.GRANTED.getCode());
        }
    }

    public interface IPermissionListener {
        void onSuccess(int result);
    }
}
