/*
 * Hosts the Unity player as the whole content view and keeps a static reference to the live
 * instance so that other Java code can reach it through current(). Activity results are routed by
 * request code to listeners registered with listenToActivityResult. Permission results go to the
 * single PermissionManager built with this activity. The player exists only after onCreate, so
 * requestFocusToPlayer must not be called earlier.
 */
package com.valtavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;
import com.valtavik.utils.PermissionManager;

/**
 * The launcher activity: shows the Unity player and hands activity and permission results to the
 * Java side's listeners.
 */
public class MainActivity extends Activity {
    private static MainActivity current;

    private final PermissionManager permissionManager = new PermissionManager(this);
    /**
     * Keyed by request code; nothing here removes entries, so a listener stays registered and also
     * receives later results with the same code.
     */
    private final SparseArray<ActivityResultListener> activityResultListeners = new SparseArray<>();
    private UnityPlayer unityPlayer;

    /**
     * Callers must handle null, which is returned before the first onCreate and after the last
     * onDestroy.
     */
    public static MainActivity current() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        requestFocusToPlayer();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer activity's reference when it was created before the old
        // one is destroyed.
        if (current == this)
            current = null;
        super.onDestroy();
    }

    /** A push tapped while the game runs arrives here; the game reads it from getIntent(). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
    }

    public void requestFocusToPlayer() {
        unityPlayer.requestFocus();
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    /** The listener replaces any earlier one for the same request code. */
    public void listenToActivityResult(int requestCode, ActivityResultListener listener) {
        activityResultListeners.put(requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for codes with no registered listener are dropped.
        ActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener != null)
            listener.onActivityResult(resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and permission names are passed on; grantResults is not forwarded.
        permissionManager.onRequestPermissionsResult(requestCode, permissions);
    }

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }
}
