/*
 * Runs PlayIntegrityHelper.attest under Robolectric with a listener that collects either the token
 * or the failure text. Each case drains the main looper so that a single answer arrives. One case
 * decodes the token as URL-safe Base64 JSON and checks its request details, and the other removes
 * the store package and checks the error prefix.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayIntegrityHelperTest {
    private MainActivity activity;
    private final List<String> answers = new ArrayList<>();
    private final PlayIntegrityHelper.Listener listener = new PlayIntegrityHelper.Listener() {
        @Override
        public void onSucceed(String token) {
            answers.add(token);
        }

        @Override
        public void onFailed(String reason) {
            answers.add(reason);
        }
    };

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case starts with the store package present; the refusal case deletes it again.
        shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
    }

    private String attest(String nonce) {
        answers.clear();
        PlayIntegrityHelper.attest(nonce, listener);
        // Runs the posted callbacks; exactly one of onSucceed or onFailed must have fired by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void attestAnswersATokenBoundToTheNonceAndTheProject() throws Exception {
        String nonce = "bm9uY2Utb25lLWZvci10ZXN0";
        // The token is URL-safe Base64 of UTF-8 JSON, and its requestDetails object echoes the
        // nonce, the package name and the project number.
        JSONObject token = new JSONObject(new String(Base64.decode(attest(nonce), Base64.URL_SAFE), "UTF-8"));
        JSONObject request = token.getJSONObject("requestDetails");
        assertEquals(nonce, request.getString("nonce"));
        assertEquals(activity.getPackageName(), request.getString("requestPackageName"));
        assertEquals(482910573016L, request.getLong("cloudProjectNumber"));
    }

    @Test
    public void attestReportsWhatTheServiceRefusesWithItsCode() {
        shadowOf(activity.getPackageManager()).deletePackage("com.android.vending");
        // Without the store, the service's code -2 appears in brackets before its description.
        assertTrue(attest("bm9uY2Utb25lLWZvci10ZXN0").startsWith("Google Play API error [-2] "));
    }
}
