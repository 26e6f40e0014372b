package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;

/**
 * Told when the app goes to the background and comes back.
 */
public interface ActivityEventListener {
    /**
     * Called when the app leaves the foreground.
     */
    void onActivityBackgrounded(Activity activity);

    /**
     * The counterpart of the background call, made when the app is shown again.
     */
    void onActivityForegrounded(Activity activity);
}
