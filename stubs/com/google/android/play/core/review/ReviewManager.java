// Stand-in for the Play review library's manager (com.google.android.play:review), whose Play Store is missing here.
// A review flow needs the Play Store app; launching it opens the store's page of the app.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static final String PLAY_STORE = "com.android.vending";
    // ReviewErrorCode.PLAY_STORE_NOT_FOUND
    private static final int PLAY_STORE_NOT_FOUND = -1;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return Tasks.forResult(new ReviewInfo(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new ApiException(new Status(PLAY_STORE_NOT_FOUND, "The Play Store app is not installed")));
        }
    }

    /** Completes once the flow is shown, whatever the user does in it. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Play shows an in-app card, or none under quota; this stub opens the store page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + reviewInfo.packageName))
                .setPackage(PLAY_STORE));
        return Tasks.forResult(null);
    }
}
