/*
 * Delayed task posted when an activity pauses. When it runs, it marks the tracker as backgrounded
 * and then passes the activity to the tracker's listener if one is set.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;

final class ActivityResumeTask extends BaseTask {
    private ActivityVisibilityTracker tracker;
    private Activity activity;

    ActivityResumeTask(ActivityVisibilityTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        // The flag is set before the callback, so the next resume reports foreground even if the
        // listener throws.
        this.tracker.backgrounded = true;
        if (this.tracker.listener != null) {
            this.tracker.listener.onActivityBackgrounded(this.activity);
        }
    }
}
