/*
 * Robolectric tests of ActivityVisibilityTracker that drive MainActivity's lifecycle and advance
 * the main looper's clock. Each listener callback is recorded as "background X" or "foreground X".
 * The tests pin several rules: background is reported exactly 500 ms after a pause; a stop in that
 * window neither restarts nor repeats it; a resume inside the window cancels it and reports
 * nothing; a resume after a reported background reports foreground at once; and dispose stops all
 * reports. The tracker works whether it is created before or after the activity.
 */
package com.ironsource.adqualitysdk.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityVisibilityTrackerTest {
    private final List<String> events = new ArrayList<>();
    private final ActivityEventListener listener = new ActivityEventListener() {
        @Override
        public void onActivityBackgrounded(Activity activity) {
            events.add("background " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityForegrounded(Activity activity) {
            events.add("foreground " + activity.getClass().getSimpleName());
        }
    };

    /**
     * Advances the main looper's virtual clock, running every delayed task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsBackgroundOfTheRunningActivityAfterQuietPauseAndForegroundOnResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityVisibilityTracker tracker = new ActivityVisibilityTracker(listener);
        main.pause();
        // At 499 ms nothing is reported, and 1 ms more reaches 500 ms and the background event
        // fires.
        idle(499);
        assertEquals(List.of(), events);
        idle(1);
        assertEquals(List.of("background MainActivity"), events);
        main.resume();
        // Foreground comes synchronously on resume, with no idling.
        assertEquals(List.of("background MainActivity", "foreground MainActivity"), events);
        tracker.dispose();
    }

    @Test
    public void stopAfterPauseStillGoesToBackgroundResumeCancelsItAndDisposeStopsReports() {
        ActivityVisibilityTracker tracker = new ActivityVisibilityTracker(listener);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        idle(100);
        main.stop().saveInstanceState(new Bundle());
        // 100 + 400 = 500 ms after the pause, so the stop did not delay the report or add another.
        idle(400);
        assertEquals(List.of("background MainActivity"), events);
        main.start().resume();
        // Cleared so the next phase starts from an empty list.
        events.clear();

        main.pause();
        idle(100);
        main.resume();
        idle(1000);
        // The resume at 100 ms cancelled the pending background. Because no background was
        // reported, the resume added no foreground either.
        assertEquals(List.of(), events);

        tracker.dispose();
        main.pause();
        idle(1000);
        // After dispose, a pause held for 1000 ms reports nothing.
        assertEquals(List.of(), events);
    }
}
