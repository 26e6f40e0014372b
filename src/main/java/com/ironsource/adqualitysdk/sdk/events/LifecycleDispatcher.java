/*
 * Forwards the running application's activity lifecycle to every registered listener through one
 * process-wide instance. Created, started, resumed and stopped events, plus save-state, are passed
 * to the listeners on the calling thread. Pause and destroy are instead wrapped as tasks with the
 * controller and handed to TaskExecutor.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the running application's activity lifecycle callbacks and passes them to the
 * registered listeners; pause and destroy go through the controller's tasks.
 */
public final class LifecycleDispatcher extends ActivityLifecycleCallbacks {
    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static LifecycleDispatcher instance;
    /**
     * Copy-on-write, so a register or unregister during a callback does not disturb the loop. The
     * controller holds the same list.
     */
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * This callback sends pause and destroy to the same live list, so listeners registered later
     * still receive them.
     */
    private final LifecycleController controller = new LifecycleController(new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }
    }, listeners);
    private Application application;

    public static synchronized LifecycleDispatcher getInstance() {
        if (instance == null) {
            instance = new LifecycleDispatcher();
        }
        // Runs on every call, not only the first, so the instance follows a change of Application.
        instance.attach();
        return instance;
    }

    /** Registers with the running application, once per application. */
    private void attach() {
        Application current;
        try {
            // Reaches the platform's current Application by reflection. A null result registers
            // nothing, and a later getInstance tries again.
            current = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return;
        }
        if (current != null && current != application) {
            // Dropping the old registration first means only the current Application calls back
            // into the dispatcher.
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = current;
            current.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice gets each callback twice.
     */
    public void register(LifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes one occurrence only.
     */
    public void unregister(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Tracking comes before forwarding, so listeners run with the activity already tracked.
        controller.track(activity);
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        controller.track(activity);
        for (LifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        controller.track(activity);
        for (LifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // An activity already running when the dispatcher attached is first seen here.
        controller.track(activity);
        // Listeners are not called here: the task runs now if this is the main thread, otherwise
        // it is posted there.
        TaskExecutor.execute(new ActivityPauseTask(controller, activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (LifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy is not tracked or forwarded directly; it reaches listeners only through this
        // task.
        TaskExecutor.execute(new ActivityDestroyTask(controller, activity));
    }
}
