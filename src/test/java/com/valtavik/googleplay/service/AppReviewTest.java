package com.valtavik.googleplay.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {
    private final List<String> answers = new ArrayList<>();
    private final AppReview.IAppReviewListener listener = new AppReview.IAppReviewListener() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onFail() {
            answers.add("fail");
        }
    };

    @Test
    public void startReviewShowsTheStoresFlowOrFailsWithoutTheStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new AppReview().startReview(listener);
        // The outcome is delivered through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail"), answers);

        // Adding the store package is what turns the second request from a failure into a success.
        shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
        new AppReview().startReview(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail", "success"), answers);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
