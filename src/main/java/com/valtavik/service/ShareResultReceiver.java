/*
 * Handles the chooser callback after a share and forwards the chosen app's package name, or
 * "[unknown]" when the intent carries none, to the Unity object HWUtils through
 * InvokeShareActivityResult.
 */
package com.valtavik.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valtavik.utils.HWUtils;

public class ShareResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        ComponentName name = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        String appName = name != null ? name.getPackageName() : "[unknown]";
        HWUtils.UnitySendMessage("HWUtils", "InvokeShareActivityResult", appName);
    }
}
