// Stand-in for the Play app-update library's factory (com.google.android.play:app-update); the Play Store behind it is missing here.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
