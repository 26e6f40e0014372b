/*
 * Calls InstallReferrerCollector.getInfo and records each answer from its Listener as a string. On
 * success the string joins the referrer URL, click time, install-begin time and instant flag with
 * pipes, and on failure it holds the error code. The referrer values come from static fields on
 * InstallReferrerClient, and the answer arrives only after the main looper is idled.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerCollectorTest {
    private MainActivity activity;
    /**
     * Keeps the callbacks in order, so an assertion on the whole list checks both which callback
     * ran and that it ran once.
     */
    private final List<String> answers = new ArrayList<>();
    private final InstallReferrerCollector.Listener listener = new InstallReferrerCollector.Listener() {
        @Override
        public void onSuccess(String referrerUrl, long clickSeconds, long installBeginSeconds, boolean instant) {
            answers.add(referrerUrl + "|" + clickSeconds + "|" + installBeginSeconds + "|" + instant);
        }

        @Override
        public void onFail(int errorCode) {
            answers.add("fail " + errorCode);
        }
    };

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void getInfoAnswersTheReferrerThePlayStoreHolds() {
        shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
        // The three values set here come back unchanged in the success string, with the instant
        // flag false.
        InstallReferrerClient.installReferrer = "utm_source=spring&utm_medium=banner";
        InstallReferrerClient.referrerClickTimestampSeconds = 1765400000L;
        InstallReferrerClient.installBeginTimestampSeconds = 1765400042L;
        InstallReferrerCollector.getInfo(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("utm_source=spring&utm_medium=banner|1765400000|1765400042|false"), answers);
    }

    @Test
    public void getInfoWithoutAPlayStoreFailsAsServiceUnavailable() {
        InstallReferrerCollector.getInfo(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // With no Play Store package the collector answers onFail with error code 3 and never
        // calls onSuccess.
        assertEquals(List.of("fail 3"), answers);
    }
}
