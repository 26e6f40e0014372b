// Stand-in for the Play review library's factory (com.google.android.play:review); the Play Store behind it is missing here.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
