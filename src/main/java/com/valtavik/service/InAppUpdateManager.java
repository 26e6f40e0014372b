/*
 * Drives Google Play in-app updates for Unity and reports progress to the Unity object
 * AndroidInAppUpdateManager. init reads the current update info, completes an update that is
 * already downloaded, and registers a listener that forwards install status changes as download
 * start and end messages. startFlexibleUpdate and startImmediateUpdate each query update info and,
 * when an update is available and the type is allowed, start the Play update flow from Unity's
 * current activity. The shared updateInProgress flag keeps the two from overlapping while a query
 * is pending.
 */
package com.valtavik.service;

import android.content.IntentSender;
import android.os.Build;

import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.unity3d.player.UnityPlayer;

public class InAppUpdateManager {
    private final AppUpdateManager appUpdateManager;
    /**
     * Last install status seen, set by init's first read and then by each status change; it is 0
     * until one of these arrives.
     */
    private int lastInstallStatus;
    /**
     * True only between a start call and the completion of its update info query.
     */
    private boolean updateInProgress;

    public InAppUpdateManager() {
        appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
    }

    private void logUpdateInfo(AppUpdateInfo updateInfo, String tag) {
        Log.d("[InAppUpdateManager] "
                + tag
                + " UpdateInfo: availability "
                + " = "
                + updateInfo.updateAvailability()
                + " status = "
                + updateInfo.installStatus());
    }

    /**
     * Asks Play to install an already downloaded update; init makes the same call itself when it
     * finds status 11.
     */
    public void completeUpdate() {
        appUpdateManager.completeUpdate();
    }

    public void init() {
        // Only the success path is handled; a failed query leaves lastInstallStatus unchanged.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo updateInfo) {
                logUpdateInfo(updateInfo, "Inited");
                lastInstallStatus = updateInfo.installStatus();

                // 11: the update is already downloaded
                if (updateInfo.installStatus() == 11) appUpdateManager.completeUpdate();
            }
        });

        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                Log.d("[InAppUpdateManager] onStateUpdate , "
                        + "status = "
                        + state.installStatus()
                        + ","
                        + " bytes downloaded = "
                        + state.bytesDownloaded()
                        + ","
                        + " total bytes to download "
                        + " = "
                        + state.totalBytesToDownload());

                int newState = state.installStatus();
                // State updates repeat the same status while bytes are downloading, so only actual
                // changes go on; statuses 2, 2, 2, 11 send one start and one end message.
                if (newState == lastInstallStatus) return;
                lastInstallStatus = newState;

                // Other statuses are only logged and stored.
                if (newState == 2) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnDownloadingStarted", "");
                } else if (newState == 11) {
                    HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnDownloadingEnded", "");
                }
            }
        });
    }

    public boolean isSupported() {
        // Support is decided by API level alone: 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void startFlexibleUpdate() {
        Log.e("[InAppUpdateManager] startFlexibleUpdate");
        if (updateInProgress) return;

        updateInProgress = true;
        appUpdateManager.getAppUpdateInfo()
                .addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                    @Override
                    public void onComplete(Task<AppUpdateInfo> task) {
                        AppUpdateInfo updateInfo = null;
                        if (task.isSuccessful()) {
                            updateInfo = task.getResult();
                            logUpdateInfo(updateInfo, "startFlexibleUpdate");
                        } else {
                            Log.e("[InAppUpdateManager] getAppUpdateInfo error " + task.getException());
                        }

                        // Needs availability code 2 and the flexible type allowed; otherwise no
                        // flow starts, yet OnFlexibleUpdateCalled is still sent below.
                        if (updateInfo != null
                                && updateInfo.updateAvailability() == 2
                                && updateInfo.isUpdateTypeAllowed(/* AppUpdateType.FLEXIBLE */ 0))
                        {
                            try {
                                appUpdateManager.startUpdateFlowForResult(
                                    updateInfo,
                                    /* AppUpdateType.FLEXIBLE */ 0,
                                    UnityPlayer.currentActivity,
                                    /* request code */ 1
                                );
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("[InAppUpdateManager] Exception while immediate update " + e);
                            }
                        }
                        // Cleared once the flow has been requested, not when the update ends, so a
                        // later call may query again.
                        updateInProgress = false;

                        HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnFlexibleUpdateCalled", "");
                    }
                });
    }

    public void startImmediateUpdate() {
        Log.e("[InAppUpdateManager] startImmediateUpdate");
        if (updateInProgress) return;

        updateInProgress = true;
        appUpdateManager.getAppUpdateInfo()
            .addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(Task<AppUpdateInfo> task) {
                    AppUpdateInfo updateInfo = null;
                    if (task.isSuccessful()) {
                        updateInfo = task.getResult();
                        logUpdateInfo(updateInfo, "startImmediateUpdate");
                    } else {
                        Log.e("[InAppUpdateManager] getAppUpdateInfo error " + task.getException());
                    }

                    // Stays false when the query failed, no update is available, the immediate
                    // type is not allowed, or starting the flow throws; each of these cases sends
                    // OnImmediateUpdateFailed.
                    boolean flowStarted = false;
                    if (updateInfo != null && updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(/* AppUpdateType.IMMEDIATE */ 1)) {
                        flowStarted = true;
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                updateInfo,
                                /* AppUpdateType.IMMEDIATE */ 1,
                                UnityPlayer.currentActivity,
                                /* request code */ 1
                            );
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("[InAppUpdateManager] Exception while immediate update " + e);
                            flowStarted = false;
                        }
                    }
                    updateInProgress = false;

                    if (!flowStarted) {
                        HWUtils.UnitySendMessage("AndroidInAppUpdateManager", "OnImmediateUpdateFailed", "");
                    }
                }
            });
    }
}
