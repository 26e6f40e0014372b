/*
 * Drives InAppUpdateManager against the Play Core update classes, whose static fields set the
 * version the store offers and the install state it reports. Outcomes are checked through the
 * messages the game receives, read back by GameMessages, and through the intent-sender request the
 * activity records. Each test starts from a fresh activity with the Play Store package present and
 * no update on offer. Update checks and state changes reach the manager only when the main looper
 * is idled.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.valtavik.utils.GameMessages;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateManagerTest {
    /**
     * Prefix of every message the manager sends, so full entries read like
     * AndroidInAppUpdateManager.OnDownloadingStarted().
     */
    private static final String TO = "AndroidInAppUpdateManager.";
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
        // Version code 0 means no update is offered, and install state 0 with 0 of 0 bytes is an
        // empty status, so no test starts with an update pending.
        AppUpdateManager.availableVersionCode = 0;
        AppUpdateManager.setInstallState(0, 0, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flexibleUpdateDownloadsAndInstallsWhenTheStoreHasOne() {
        // Long.MAX_VALUE is above any installed version code, so the check finds an update.
        AppUpdateManager.availableVersionCode = Long.MAX_VALUE;
        InAppUpdateManager manager = new InAppUpdateManager();
        manager.init();
        manager.startFlexibleUpdate();
        manager.startFlexibleUpdate(); // dropped: the first check still runs
        idle();
        // The flexible flow is launched through an intent sender with request code 1.
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // In Play Core's InstallStatus, 2 is DOWNLOADING and 11 is DOWNLOADED, and the other two
        // numbers are bytes downloaded and total bytes; two progress updates at 10 and 60 of 100
        // still yield a single OnDownloadingStarted message.
        AppUpdateManager.setInstallState(2, 10, 100);
        AppUpdateManager.setInstallState(2, 60, 100);
        AppUpdateManager.setInstallState(11, 100, 100);
        idle();
        assertEquals(List.of(TO + "OnFlexibleUpdateCalled()", TO + "OnDownloadingStarted()", TO + "OnDownloadingEnded()"),
                GameMessages.received());

        // Started again later, it finds the download and installs it.
        new InAppUpdateManager().init();
        idle();
        // Status 3 is InstallStatus.INSTALLING: the new manager's init saw the finished download
        // and began installing it.
        assertEquals(3, AppUpdateManagerFactory.create(activity.getApplicationContext()).getAppUpdateInfo().getResult().installStatus());
    }

    @Test
    public void immediateUpdateFailsWithoutAnUpdateTheStoreOrItsScreen() {
        // Each failing case adds one OnImmediateUpdateFailed message and the successful launch
        // adds none, so the running count goes 1, 1, 2, 3.
        InAppUpdateManager manager = new InAppUpdateManager();
        manager.startImmediateUpdate();
        idle();
        assertEquals(List.of(TO + "OnImmediateUpdateFailed()"), GameMessages.received());
        // With version code 0 no update exists, so nothing is launched.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        AppUpdateManager.availableVersionCode = Long.MAX_VALUE;
        manager.startImmediateUpdate();
        idle();
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(1, GameMessages.received().size());

        // Launching the intent sender now throws, which the manager reports as a failure.
        shadowOf(activity).setThrowIntentSenderException(true);
        manager.startImmediateUpdate();
        idle();
        assertEquals(2, GameMessages.received().size());

        // Without the Play Store package the immediate update cannot start.
        shadowOf(activity.getPackageManager()).deletePackage("com.android.vending");
        manager.startImmediateUpdate();
        idle();
        assertEquals(3, GameMessages.received().size());
    }
}
