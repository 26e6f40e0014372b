// Stand-in for the Play app-update library's install-state listener (com.google.android.play:app-update).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
