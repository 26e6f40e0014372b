/*
 * Tests the consent wrapper: init with an API key, a notice id and an event callback, then
 * showNotice and shouldConsentBeCollected. Events arrive as JSON strings with a numeric type and
 * an optional error or action, and are collected in order. Each test starts a fresh MainActivity
 * to host the SDK. answerNotice plays the user's part: it builds the activity the notice started,
 * presses a dialog button or cancels, and returns that activity's result code to the main
 * activity.
 */
package com.valtavik.didomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.didomi.sdk.exceptions.DidomiNotReadyException;

// In name order: the first test runs before Didomi is ever initialized in this process.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class DidomiPermissionsTest {
    private final List<String> events = new ArrayList<>();
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the notice as the game does and answers it with the dialog's button, or none. */
    private void answerNotice(int button) {
        DidomiPermissions.showNotice();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The notice activity is built from the intent the main activity started, as the system
        // would do.
        ActivityController<DidomiActivity> notice = Robolectric.buildActivity(DidomiActivity.class, started.intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 0 means no button: the dialog is cancelled and the activity is finished by hand, which
        // is closing without a choice.
        if (button != 0)
            dialog.getButton(button).performClick();
        else {
            dialog.cancel();
            notice.get().finish();
        }
        idle();
        assertTrue(notice.get().isFinishing());
        // Passing the notice activity's result code back completes the round trip begun with
        // startActivityForResult.
        shadowOf(main).receiveResult(started.intent, shadowOf(notice.get()).getResultCode(), null);
    }

    @Test
    public void a_callsBeforeReadyFailAndInitReportsErrors() {
        try {
            // Before any init this call throws a RuntimeException wrapping the SDK's not-ready
            // exception.
            DidomiPermissions.shouldConsentBeCollected();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof DidomiNotReadyException);
        }
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the first init's error arrives only after the idle, so the
        // empty-key error from the second init is reported first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DidomiPermissions.init("api-key", "notice", events::add);
        DidomiPermissions.init("", "notice", events::add);
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        DidomiPermissions.init("api-key", "notice", events::add);
        idle();
        // Each init added a listener: both earlier ones hear the network error, all three hear ready.
        String noNetwork = "{\"type\":0,\"error\":\"No network: the notice's configuration could not be loaded\"}";
        assertEquals(List.of("{\"type\":0,\"error\":\"java.lang.IllegalArgumentException: apiKey is required\"}",
                noNetwork, noNetwork, "{\"type\":0}", "{\"type\":0}", "{\"type\":0}"), events);
    }

    @Test
    public void b_noticeReportsTheUsersChoice() {
        DidomiPermissions.init("api-key", "notice", events::add);
        idle();
        // Consent is still to be collected right after init in this process.
        assertTrue(DidomiPermissions.shouldConsentBeCollected());

        answerNotice(DialogInterface.BUTTON_POSITIVE);
        answerNotice(DialogInterface.BUTTON_NEGATIVE);
        // For each notice the types run 1, then 3 with the chosen action, then 4, then 2. The
        // positive button gives action 0 and the negative button action 1.
        assertEquals(List.of("{\"type\":0}",
                "{\"type\":1}", "{\"type\":3,\"action\":0}", "{\"type\":4}", "{\"type\":2}",
                "{\"type\":1}", "{\"type\":3,\"action\":1}", "{\"type\":4}", "{\"type\":2}"), events);
        assertFalse(DidomiPermissions.shouldConsentBeCollected());
    }

    @Test
    public void c_closingTheNoticeWithoutAChoiceDisagrees() {
        DidomiPermissions.init("api-key", "notice", events::add);
        idle();
        answerNotice(0);
        // Closing without a choice reports type 2 before type 4 and no type 3, yet consent is then
        // no longer requested.
        assertEquals(List.of("{\"type\":0}", "{\"type\":1}", "{\"type\":2}", "{\"type\":4}"), events);
        assertFalse(DidomiPermissions.shouldConsentBeCollected());
    }
}
