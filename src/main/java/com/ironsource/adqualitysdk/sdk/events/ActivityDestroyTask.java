/*
 * Task that reports an activity's destruction to the controller's lifecycle callback, but only
 * when the controller tracks that activity.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;

final class ActivityDestroyTask extends BaseTask {
    private LifecycleController controller;
    private Activity activity;

    ActivityDestroyTask(LifecycleController controller, Activity activity){
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        if(controller.isTracked(activity)) {
            controller.getLifecycleCallback().onActivityDestroyed(activity);
            // The callback has already run by this point, so finishing cleanup happens only if all
            // three checks pass.
            if(controller.isTrackingEnabled() && controller.isDestroyable() && activity.isFinishing()) {
                controller.handleFinishing(activity);
            }
        }
    }
}
