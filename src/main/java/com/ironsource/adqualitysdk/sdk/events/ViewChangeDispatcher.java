package com.ironsource.adqualitysdk.sdk.events;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its callbacks, on the main thread, each time a window's view is added or removed. It
 * watches by putting a list that reports changes in place of the window manager's list of views.
 */
final class ViewChangeDispatcher {
    private static ViewChangeDispatcher instance;
    /**
     * Being a set, a callback added twice is told only once per change.
     */
    private final Set<VisibilityCallback> callbacks = new CopyOnWriteArraySet<>();

    static synchronized ViewChangeDispatcher getInstance() {
        if (instance == null) {
            instance = new ViewChangeDispatcher();
        }
        return instance;
    }

    void addCallback(VisibilityCallback callback) {
        callbacks.add(callback);
        // Every add checks the list again, so watching starts again if the window manager's list
        // has been replaced.
        watchWindows();
    }

    void removeCallback(VisibilityCallback callback) {
        callbacks.remove(callback);
    }

    private void watchWindows() {
        try {
            Object windowManager = ViewCollector.windowManager();
            Field field = ViewCollector.viewsField();
            Object views = field.get(windowManager);
            // The instanceof check keeps the list from being wrapped twice.
            if (!(views instanceof WatchedViews)) {
                field.set(windowManager, new WatchedViews((Collection<View>) views));
                // The views already on screen are reported as one change once watching starts,
                // posted behind the first listener's replay (which finds no view yet), so each view
                // reaches that listener once.
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        changed();
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            // Without the window manager's list no change can be seen.
        }
    }

    private void changed() {
        // Posted even when already on the main thread, so callbacks never run inside the window
        // manager's own add or remove.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // The set is read when the task runs, so a callback added after the post is told
                // as well.
                for (VisibilityCallback callback : callbacks) {
                    callback.onVisibilityChanged();
                }
            }
        });
    }

    private final class WatchedViews extends ArrayList<View> {
        WatchedViews(Collection<View> views) {
            super(views);
        }

        @Override
        public boolean add(View view) {
            boolean added = super.add(view);
            // Only add(View) and remove(int) report a change. Other changes, such as
            // remove(Object) or clear, are not reported.
            changed();
            return added;
        }

        @Override
        public View remove(int index) {
            View removed = super.remove(index);
            changed();
            return removed;
        }
    }
}
