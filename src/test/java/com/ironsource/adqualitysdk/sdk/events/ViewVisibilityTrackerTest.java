/*
 * Drives the shared ViewVisibilityTracker through a real activity window. Recorder logs each added
 * and removed view in callback order. The test checks that the decor view and a window-manager
 * overlay are reported, and that a listener added later gets the same views replayed. It also
 * checks that a removed listener hears nothing more. Reports only show up once the main looper
 * runs, so each step idles it before asserting.
 */
package com.ironsource.adqualitysdk.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityTrackerTest {
    static final class Recorder implements ViewListener {
        final List<View> added = new ArrayList<>();
        final List<View> removed = new ArrayList<>();

        @Override
        public void onViewAdded(View view) {
            added.add(view);
        }

        @Override
        public void onViewRemoved(View view) {
            removed.add(view);
        }
    }

    @Test
    public void reportsWindowViewsShownAddedAndRemovedAndReplaysThemToNewListeners() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewVisibilityTracker tracker = ViewVisibilityTracker.getInstance();
        Recorder first = new Recorder();
        tracker.addListener(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(activity.getWindow().getDecorView()), first.added);
        View overlay = new View(activity);
        activity.getWindowManager().addView(overlay, new WindowManager.LayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(activity.getWindow().getDecorView(), overlay), first.added);

        Recorder second = new Recorder();
        tracker.addListener(second);
        // Nothing arrives synchronously: the replay to a new listener appears only after the
        // looper is idled.
        assertEquals(List.of(), second.added);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.added, second.added);

        // first is detached before the overlay is removed, so only second should record the
        // removal.
        tracker.removeListener(first);
        activity.getWindowManager().removeViewImmediate(overlay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), first.removed);
        assertEquals(List.of(overlay), second.removed);
        // Detaching second leaves the instance from getInstance without any of this test's
        // listeners.
        tracker.removeListener(second);
    }
}
