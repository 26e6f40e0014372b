/*
 * Keeps one shared list of views from the view collector and tells registered listeners when views
 * appear or disappear. On each change signal from the dispatcher, the callback compares the fresh
 * view list with the tracked list. It adds and announces new views, then removes and announces
 * vanished ones. addListener stores the listener, registers the callback and posts a task that
 * replays the tracked views to that listener. Removing the last listener unregisters the callback.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.MainThread;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewVisibilityTracker {
    // Bookkeeping counters; the parity checks on them guard branches that are never taken.
    static int branchSeed = 0;
    static int branchKey = 1;
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ViewVisibilityTracker instance;
    /**
     * Views announced as added and not yet announced as removed. It is package-private because
     * ViewNotifyTask reads it.
     */
    List<View> trackedViews = new ArrayList<>();
    /**
     * Duplicates are kept, so a listener added twice receives every event twice.
     */
    private List<ViewListener> listeners = new ArrayList<>();
    /**
     * Scratch list used only within one visibility pass; it is emptied at the start and end of
     * each pass.
     */
    private List<View> staleViews = new ArrayList<>();
    private VisibilityCallback visibilityCallback;

    private ViewVisibilityTracker() {
        // One callback object per instance, so the same reference can be both added to and removed
        // from the dispatcher.
        this.visibilityCallback = new VisibilityCallback() {
            @Override
            public final void onVisibilityChanged() {
                // Views tracked before but no longer reported are left in staleViews after the first pass.
                List<View> views = ViewCollector.getViews();
                ViewVisibilityTracker.this.staleViews.clear();
                ViewVisibilityTracker.this.staleViews.addAll(ViewVisibilityTracker.this.trackedViews);
                for (int i = 0; i < views.size(); i++) {
                    View v = views.get(i);
                    // remove(Object) drops the first equal entry, so a view that is still reported
                    // stops being stale.
                    ViewVisibilityTracker.this.staleViews.remove(v);
                    // Example: tracked [A, B] and collected [B, C] adds and announces C, leaves A
                    // stale, and then removes A.
                    if (!ViewVisibilityTracker.this.trackedViews.contains(v)) {
                        ViewVisibilityTracker.this.trackedViews.add(v);
                        ViewVisibilityTracker.this.notifyViewAdded(v);
                    }
                }
                // Runs after all additions, so listeners get every add of a pass before its
                // removals.
                for (int i = 0; i < ViewVisibilityTracker.this.staleViews.size(); i++) {
                    View disappeared = ViewVisibilityTracker.this.staleViews.get(i);
                    ViewVisibilityTracker.this.trackedViews.remove(disappeared);
                    ViewVisibilityTracker.this.notifyViewRemoved(disappeared);
                }
                ViewVisibilityTracker.this.staleViews.clear();
            }
        };
    }

    @MainThread
    private synchronized void notifyViewAdded(View view) {
        int i = branchKey + 21;
        branchSeed = i % 128;
        int i1 = i % 2;
        // Iterates while holding the instance lock, the same lock addListenerInternal and
        // removeListener take, so those methods cannot change the list mid-loop.
        Iterator<ViewListener> it = this.listeners.iterator();
        int i3 = branchKey + 51;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        while (it.hasNext()) {
            int i5 = branchSeed + 123;
            branchKey = i5 % 128;
            int i6 = i5 % 2;
            it.next().onViewAdded(view);
            int i7 = branchKey + 51;
            branchSeed = i7 % 128;
            int i8 = i7 % 2;
        }
    }

    @MainThread
    private synchronized void notifyViewRemoved(View view) {
        int i = branchSeed + 109;
        branchKey = i % 128;
        Iterator<ViewListener> it;
        if (i % 2 == 0) {
            it = this.listeners.iterator();
            ((Object) null).hashCode();
        } else {
            it = this.listeners.iterator();
        }
        while (it.hasNext()) {
            int i3 = branchSeed + 111;
            branchKey = i3 % 128;
            if (i3 % 2 == 0) {
                it.next().onViewRemoved(view);
                int i4 = 92 / 0;
            } else {
                it.next().onViewRemoved(view);
            }
        }
        int i5 = branchSeed + 63;
        branchKey = i5 % 128;
        int i6 = i5 % 2;
    }

    static void initStatics() {
    }

    /**
     * Called on every add, even when listeners were already present.
     */
    private void registerCallback() {
        int i = branchSeed + 79;
        branchKey = i % 128;
        int i2 = i % 2;
        ViewChangeDispatcher.getInstance().addCallback(this.visibilityCallback);
        int i3 = branchKey + 119;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Reached from removeListener with the instance lock held, and only when the list is empty.
     */
    private void unregisterCallback() {
        int i = branchKey + 59;
        branchSeed = i % 128;
        int i2 = i % 2;
        ViewChangeDispatcher.getInstance().removeCallback(this.visibilityCallback);
        int i3 = branchSeed + 99;
        branchKey = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single instance.
     */
    public static synchronized ViewVisibilityTracker getInstance() {
        int i = branchSeed + 9;
        branchKey = i % 128;
        if (i % 2 == 0) {
            ViewVisibilityTracker current = instance;
            int i1 = 33 / 0;
            if (current == null) {
                instance = new ViewVisibilityTracker();
            }
        } else if (instance == null) {
            instance = new ViewVisibilityTracker();
        }
        ViewVisibilityTracker viewVisibilityTracker = instance;
        int i2 = branchSeed + 29;
        branchKey = i2 % 128;
        int i3 = i2 % 2;
        return viewVisibilityTracker;
    }

    static {
        initStatics();
        View.getDefaultSize(0, 0);
        ViewConfiguration.getZoomControlsTimeout();
        ViewConfiguration.getMinimumFlingVelocity();
        int i = branchSeed + 67;
        branchKey = i % 128;
        if (i % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    public final void addListener(ViewListener viewListener) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // The tracker and listener are packed into an array for invokeAddListener. The identity
        // hash is fetched through reflection on System.identityHashCode, which is where the
        // declared reflective exceptions come from.
        invokeAddListener(new Object[]{this, viewListener}, 1477296087, -1477296087, ((Integer) Class.forName("java.lang.System").getMethod("identityHashCode", Object.class).invoke(null, this)).intValue());
    }

    /**
     * The listener is added under the tracker's lock. The callback registration and the replay
     * post happen outside that lock.
     */
    private static Object addListenerInternal(Object[] parameters) {
        ViewVisibilityTracker tracker = (ViewVisibilityTracker) parameters[0];
        ViewListener listener = (ViewListener) parameters[1];
        synchronized (tracker) {
            tracker.listeners.add(listener);
        }
        tracker.registerCallback();
        // The replay task reads trackedViews when it runs, not when it is posted.
        TaskRunner.post(new ViewNotifyTask(tracker, listener));
        return null;
    }

    public final void removeListener(ViewListener viewListener) {
        synchronized (this) {
            // remove(Object) drops one occurrence, so a listener added twice stays registered
            // until it is removed twice.
            this.listeners.remove(viewListener);
            // An unknown listener leaves the list unchanged, but an empty list still triggers
            // unregistering.
            if (this.listeners.size() == 0) {
                unregisterCallback();
            }
        }
    }

    /**
     * Forwards only the array; the int arguments are not read. Index 0 must hold the tracker and
     * index 1 a ViewListener, or the casts in addListenerInternal throw.
     */
    public static Object invokeAddListener(Object[] parameters, int key, int negatedKey, int seed) {
        return addListenerInternal(parameters);
    }
}
