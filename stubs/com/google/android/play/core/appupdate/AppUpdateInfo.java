// Stand-in for the Play app-update library's update info (com.google.android.play:app-update).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    /** UpdateAvailability: 1 none, 2 available. */
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** Both flexible (0) and immediate (1) updates are allowed for an available update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == 2 && (appUpdateType == 0 || appUpdateType == 1);
    }
}
