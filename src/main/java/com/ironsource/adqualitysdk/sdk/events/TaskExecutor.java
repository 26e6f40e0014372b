package com.ironsource.adqualitysdk.sdk.events;

import android.os.Looper;

/**
 * Runs work on the main thread: in place when already there, otherwise posted.
 */
final class TaskExecutor {
    static void execute(Runnable task) {
        // Runs the task before returning only when already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            TaskRunner.post(task);
        }
    }
}
