/*
 * Gives every activity lifecycle callback an empty body, so a subclass overrides only the events
 * it needs. The dispatcher and its controller's pause-and-destroy callback both build on it.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;
import android.os.Bundle;

/**
 * A lifecycle listener that ignores every callback it does not override.
 */
public abstract class ActivityLifecycleCallbacks implements LifecycleListener {
    /**
     * An event a subclass does not override is dropped here and goes no further.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
