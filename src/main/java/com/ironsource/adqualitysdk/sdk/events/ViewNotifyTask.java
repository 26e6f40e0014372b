/*
 * Task posted after a listener is added. When it runs, it replays each view the tracker holds at
 * that moment to that one listener as an added view.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.view.View;

final class ViewNotifyTask extends BaseTask {
    private ViewListener listener;
    private ViewVisibilityTracker tracker;

    ViewNotifyTask(ViewVisibilityTracker tracker, ViewListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        for (View view : this.tracker.trackedViews) {
            this.listener.onViewAdded(view);
        }
    }
}
