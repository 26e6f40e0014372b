package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the activities seen alive by the dispatcher and hands their pause and destroy on to the
 * lifecycle callback.
 */
final class LifecycleController {
    /**
     * Weak keys let an activity that the app no longer holds drop out without a destroy callback.
     */
    private final Map<Activity, Boolean> tracked = new WeakHashMap<>();
    private final LifecycleListener lifecycleCallback;
    private final List<LifecycleListener> listeners;

    LifecycleController(LifecycleListener lifecycleCallback, List<LifecycleListener> listeners) {
        this.lifecycleCallback = lifecycleCallback;
        this.listeners = listeners;
    }

    synchronized void track(Activity activity) {
        // Tracking the same activity again keeps a single entry.
        tracked.put(activity, Boolean.TRUE);
    }

    synchronized boolean isTracked(Activity activity) {
        return tracked.containsKey(activity);
    }

    LifecycleListener getLifecycleCallback() {
        return lifecycleCallback;
    }

    /** Tracking matters only while someone listens. */
    boolean isTrackingEnabled() {
        // This is the dispatcher's own listener list, so registering or unregistering there
        // changes the answer at once.
        return !listeners.isEmpty();
    }

    /** True while any tracked activity is left to drop. */
    synchronized boolean isDestroyable() {
        return !tracked.isEmpty();
    }

    /** A finished activity is gone for good: stop tracking it. */
    synchronized void handleFinishing(Activity activity) {
        tracked.remove(activity);
    }
}
