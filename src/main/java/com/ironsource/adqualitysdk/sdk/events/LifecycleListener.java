package com.ironsource.adqualitysdk.sdk.events;

import android.app.Application;

/**
 * Receives the application's activity lifecycle callbacks through the dispatcher.
 */
public interface LifecycleListener extends Application.ActivityLifecycleCallbacks {
}
