/*
 * Task that passes an activity-paused event to the controller's lifecycle callback, skipping any
 * activity the controller does not track.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;

final class ActivityPauseTask extends BaseTask {
    private LifecycleController controller;
    private Activity activity;

    ActivityPauseTask(LifecycleController controller, Activity activity){
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        // Unlike the destroy task, pausing never calls handleFinishing.
        if(controller.isTracked(activity)) {
            controller.getLifecycleCallback().onActivityPaused(activity);
        }
    }
}
