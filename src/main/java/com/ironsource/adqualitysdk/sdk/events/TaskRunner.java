package com.ironsource.adqualitysdk.sdk.events;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread; it always runs later, never within the posting call.
 */
final class TaskRunner {
    static void post(Runnable task) {
        // Each call makes a new Handler, but all of them post to the main looper's queue, in the
        // order posted.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
