/*
 * Turns activity lifecycle callbacks into background and foreground events for one listener. A
 * pause posts a task on a main-looper handler with a 500 ms delay. Created, started, resumed and
 * destroyed callbacks clear every pending message on that handler, so the task runs only when none
 * of those arrive in time. The next resume after the task has run clears the flag and reports
 * foreground. dispose cancels pending tasks and unregisters from the shared dispatcher.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class ActivityVisibilityTracker {
    /**
     * May be null; both the resume callback and the delayed task check it before calling.
     */
    ActivityEventListener listener = null;
    private Handler handler = null;
    private LifecycleListener lifecycleListener;
    /**
     * Written by the delayed pause task and cleared on resume, so it is package-private.
     */
    boolean backgrounded = false;

    public ActivityVisibilityTracker(ActivityEventListener activityEventListener) {
        this.listener = activityEventListener;
        // Bound to the main looper, so delayed tasks run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.lifecycleListener = new ActivityLifecycleCallbacks() {
            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // Stop and save state follow a pause on the way to the background, so they leave a
                // pending background task running; an activity being created, started, resumed or
                // destroyed cancels it, so a quick pause followed by those is not reported.
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                // Passing null removes every callback and message posted to this handler, not just
                // one task.
                ActivityVisibilityTracker.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityVisibilityTracker.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                ActivityVisibilityTracker.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }

            @Override
            public final void onActivityResumed(Activity activity) {
                // Example: pause, then 600 ms, then resume gives a background event and then a
                // foreground event. Pause, then 200 ms, then resume gives neither.
                if (ActivityVisibilityTracker.this.backgrounded) {
                    ActivityVisibilityTracker.this.backgrounded = false;
                    if (ActivityVisibilityTracker.this.listener != null) {
                        ActivityVisibilityTracker.this.listener.onActivityForegrounded(activity);
                    }
                }
                // Runs after the foreground check, cancelling any pause task still pending from a
                // short pause.
                ActivityVisibilityTracker.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                // Counts as backgrounded only if no other lifecycle event arrives within 500 ms.
                ActivityVisibilityTracker.this.handler.postDelayed(new ActivityResumeTask(ActivityVisibilityTracker.this, activity), 500L);
            }
        };
        // Registration happens in the constructor, so each instance receives callbacks until
        // dispose is called.
        LifecycleDispatcher.getInstance().register(this.lifecycleListener);
    }

    public final void dispose() {
        // Pending tasks are cancelled first, so no background event fires after disposal. A second
        // call skips unregistering because the reference is nulled.
        this.handler.removeCallbacksAndMessages(null);
        if (this.lifecycleListener != null) {
            LifecycleDispatcher.getInstance().unregister(this.lifecycleListener);
            this.lifecycleListener = null;
        }
    }
}
