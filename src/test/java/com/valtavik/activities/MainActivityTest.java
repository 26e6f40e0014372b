/*
 * Starts MainActivity under Robolectric and checks its wiring. It should register itself as the
 * current activity, both for its own static accessor and for UnityPlayer, and use a UnityPlayer as
 * its content view. It should forward activity results to a listener registered per request code.
 * It should also route a permission result through its permission manager to the requesting
 * callback, and only once.
 */
package com.valtavik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsThePlayerAndRoutesResults() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.current());
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);

        List<String> results = new ArrayList<>();
        // Request code 7 ties this listener to the startActivityForResult call below, and the
        // callback joins the result code and the returned action with a colon.
        activity.listenToActivityResult(7, (resultCode, data) -> results.add(resultCode + ":" + data.getAction()));
        Intent request = new Intent("request");
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("answer"));
        assertEquals(List.of(Activity.RESULT_OK + ":answer"), results);

        List<Integer> statuses = new ArrayList<>();
        // The callback receives an integer status; after the grant below it is expected to receive
        // 2, and only once.
        activity.getPermissionManager().requestPermission(Manifest.permission.RECORD_AUDIO, statuses::add);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is applied to the application first, so any check made while handling the
        // result sees the permission as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(2), statuses);
        // A result that nobody waits for any more (the activity was recreated meanwhile) is dropped.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(2), statuses);
    }
}
