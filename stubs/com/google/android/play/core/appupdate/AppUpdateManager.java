// Stand-in for the Play app-update library's manager (com.google.android.play:app-update), whose Play Store is missing here.
// The store's side (the version it offers, the install's progress) is kept in statics that only tests set:
// by default the store offers no update.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static final String PLAY_STORE = "com.android.vending";
    // InstallErrorCode values.
    private static final int ERROR_DOWNLOAD_NOT_PRESENT = -7;
    private static final int ERROR_PLAY_STORE_NOT_FOUND = -9;

    /** The version code the store offers; 0 (the default): no update. Set by tests. */
    public static long availableVersionCode;
    // InstallStatus of the store's install: 0 unknown, 1 pending, 2 downloading, 3 installing, 11 downloaded.
    private static InstallState installState = new InstallState(0, 0, 0);
    private static final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** The store moves its install (a test plays it); registered listeners hear of it on the main thread. */
    public static void setInstallState(int installStatus, long bytesDownloaded, long totalBytesToDownload) {
        InstallState state = new InstallState(installStatus, bytesDownloaded, totalBytesToDownload);
        installState = state;
        List<InstallStateUpdatedListener> current = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InstallStateUpdatedListener listener : current)
                listener.onStateUpdate(state);
        });
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            return Tasks.forResult(new AppUpdateInfo(availableVersionCode > installed ? 2 : 1, installState.installStatus()));
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new ApiException(new Status(ERROR_PLAY_STORE_NOT_FOUND, "The Play Store app is not installed")));
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** Starts the store's update screen for the result; false when the info allows no such update. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Here an info may start a flow more than once; Play allows one flow per info.
        if (!info.isUpdateTypeAllowed(appUpdateType))
            return false;
        // Opens the store's page, not Play's in-app update screen.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))
                .setPackage(PLAY_STORE);
        PendingIntent pending = PendingIntent.getActivity(activity, requestCode, store, PendingIntent.FLAG_IMMUTABLE);
        activity.startIntentSenderForResult(pending.getIntentSender(), requestCode, null, 0, 0, 0);
        return true;
    }

    /** Installs a downloaded update (the app then restarts); fails when no download is present. */
    public Task<Void> completeUpdate() {
        if (installState.installStatus() != 11)
            return Tasks.forException(new ApiException(new Status(ERROR_DOWNLOAD_NOT_PRESENT, "No downloaded update to install")));
        setInstallState(3, installState.bytesDownloaded(), installState.totalBytesToDownload());
        return Tasks.forResult(null);
    }
}
