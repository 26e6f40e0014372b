// Stand-in for the Play Integrity library's factory (com.google.android.play:integrity); the Play Store behind it is missing here.
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context.getApplicationContext());
    }
}
