/*
 * Checks that FirebaseCrashlyticsService ignores reports made before init. After init, it should
 * record a managed exception, a timed log line, a user id and an unhandled crash, each seen as a
 * log entry under the FirebaseCrashlytics tag. The callback given to init collects throwables
 * before they are sent, so the test can inspect the crash's cause.
 */
package com.valtavik.firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyCharacterMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashlyticsServiceTest {
    @Test
    public void recordsAfterInitOnly() throws Exception {
        // Sent before init, so the tag must stay empty.
        report("early");
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());

        // A thread-safe list, because the callback may run on the thread that crashes.
        List<Throwable> beforeSend = new CopyOnWriteArrayList<>();
        FirebaseCrashlyticsService.init(beforeSend::add);
        report("late");
        FirebaseCrashlyticsService.crash();
        // Polls up to 100 times at 100 ms, at most ten seconds, until all four entries appear,
        // since the unhandled entry comes from a background task.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("FirebaseCrashlytics").size() < 4; i++)
            Thread.sleep(100);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : logs)
            messages.add(item.msg);
        assertEquals(List.of("fatal com.valtavik.firebase.FirebaseCrashlyticsService$LoggedException: late: NullRef",
                "log 5 late", "user late", "unhandled java.lang.RuntimeException: An error occurred while executing doInBackground()"), messages);
        assertArrayEquals(new StackTraceElement[]{new StackTraceElement("Game", "Spin", "Game.cs", 10)},
                logs.get(0).throwable.getStackTrace());
        assertTrue(beforeSend.get(0).getCause() instanceof KeyCharacterMap.UnavailableException);
    }

    private static void report(String message) {
        // Message and type come back joined as "late: NullRef" in the logged exception's text.
        FirebaseCrashlyticsService.logException(message, "NullRef", new String[]{"Game", "Game"},
                new String[]{"Spin", "Update"}, new String[]{"Game.cs", "Game.cs"}, new int[]{10}, true);
        FirebaseCrashlyticsService.logWithTime(5, message);
        FirebaseCrashlyticsService.setUserId(message);
    }
}
