/*
 * Covers several bridges started from MainActivity: the mail composer's intents and result
 * callbacks, SMS composer availability and its intent, the date picker's callbacks and focus
 * release, speech recognition reporting, and Apple sign-in through AppleLoginActivity's WebView.
 * Launched intents are read from the activity's shadow instead of being started, and messages to
 * the game are compared through GameMessages.received().
 */
package com.valtavik.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtavik.utils.GameMessages;
import com.valtavik.activities.MainActivity;
import com.valtavik.utils.FileProviderRoots;
import com.valtavik.utils.UIDatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComposersTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mailWithScreenshotSharesItThroughTheFileProviderAndReportsOnce() throws Exception {
        FileProviderRoots.forget();
        File image = new File(activity.getCacheDir(), "shot.png");
        // An empty file is enough; only its path is shared.
        new FileOutputStream(image).close();
        List<String> calls = new ArrayList<>();

        MailComposer.show("player@example.com", "Hi", "Body", image.getPath(),
                () -> calls.add("success"), () -> calls.add("return"), () -> calls.add("error"));

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Send email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The screenshot is shared as a content Uri that the image cache provider maps to
        // cache/shot.png.
        assertEquals(Uri.parse("content://com.valtavik.main.ImageCacheProvider/cache/shot.png"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // The receiver is triggered twice, yet success is recorded once; the chooser result then
        // brings return.
        activity.sendBroadcast(new Intent(activity, ShareScreenshotResultReceiver.class));
        shadowOf(activity.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(activity, ShareScreenshotResultReceiver.class));
        shadowOf(activity.getMainLooper()).idle();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("success", "return"), calls);
    }

    @Test
    public void mailWithoutImageOrRecipientUsesMailto() {
        // An empty recipient and no image select the mailto form, started in a chooser without
        // waiting for a result.
        MailComposer.show("", "Hi", "Body", null, () -> { }, () -> { }, () -> { });

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void smsComposerReachesAnInstalledSmsAppWithTheNumber() throws IntentFilter.MalformedMimeTypeException {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(true);
        // Starting an activity that nothing resolves now fails, so the launch below depends on the
        // registered SMS app.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(smsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(smsApp, filter);
        SmsProvider sms = new SmsProvider();
        assertTrue(sms.isSMSComposerAvailable());

        sms.showSMSComposer("+123456789012", "Join my table");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The number becomes the intent data as given, with no scheme added.
        assertEquals(Uri.parse("+123456789012"), sent.getData());
        assertEquals("text/plain", sent.getType());
        assertEquals("Join my table", sent.getStringExtra(Intent.EXTRA_TEXT));

        sms.showSMSComposer("12345", "Short number");
        // The short number is left out of the intent.
        assertNull(shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void smsComposerIsNotShownWithoutSms() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(false);
        SmsProvider sms = new SmsProvider();
        assertFalse(sms.isSMSComposerAvailable());
        sms.showSMSComposer("+123456789012", "text");
        // Without SMS capability, show starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void datePickerReportsAChangedDateAndAlwaysTheEndOfEditing() {
        List<String> calls = new ArrayList<>();
        // The start time is in seconds; the changed date is also reported in seconds.
        UIDatePicker.show(1700000000L, date -> calls.add("changed " + date), () -> calls.add("end"));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.JANUARY, 2);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        UIDatePicker.show(1700000000L, date -> calls.add("changed " + date), () -> calls.add("end"));
        // Cancelling the second picker reports only the end of editing.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(activity.getMainLooper()).idle();

        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(1700000000000L);
        // Only the date changes, so the time of day of 1700000000 is kept in the expected value.
        expected.set(2024, Calendar.JANUARY, 2);
        assertEquals(Arrays.asList("changed " + expected.getTimeInMillis() / 1000, "end", "end"), calls);

        activity.getWindow().getDecorView().requestFocus();
        UIDatePicker.hide();
        // hide moves focus to the content view.
        assertTrue(shadowOf(activity).getContentView().isFocused());
    }

    @Test
    public void speechRecognitionAsksThePermissionAndReportsToTheGame() {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // Registering a recognition service makes a recognizer available, and granting beforehand
        // reports permission 1 without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        SpeechKitManager.init();
        SpeechKitManager.start();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // An error before the recognizer is ready reaches the game as nothing.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("all in", "fall in")));
        SpeechKitManager.stop();
        // Results after stop give FinishRecording then only the first candidate, "all in".
        recognizer.triggerOnResults(results);

        SpeechKitManager.init();
        SpeechKitManager.start();
        recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // An error after ready is reported with its code, ERROR_NETWORK's value 2.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        assertEquals(Arrays.asList(
                "SpeechKit.InvokePermissionResponseGranted(1)", "SpeechKit.InvokeBeginRecording()",
                "SpeechKit.InvokeFinishRecording()", "SpeechKit.InvokeSuccessRecognize(all in)",
                "SpeechKit.InvokePermissionResponseGranted(1)", "SpeechKit.InvokeBeginRecording()",
                "SpeechKit.InvokeFailedRecognize(2)"), GameMessages.received());
    }

    @Test
    public void speechRecognitionRefusedPermissionIsReported() {
        SpeechKitManager.init();
        // Request code 1 answered with a denial reports permission 0.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("SpeechKit.InvokePermissionResponseGranted(0)"), GameMessages.received());
    }

    @Test
    public void appleSignInSendsTheOutcomeOfEachRedirectAndCloses() {
        // Each row is a redirect suffix and the message it must send: a token from the fragment, a
        // cancel, an error passed through, or a failure quoting the full URL when id_token is
        // missing.
        String[][] cases = {
                {"#code=abc&id_token=token.1", "AndroidAppleAuthManager.OnSuccess(token.1)"},
                {"?error=user_canceled_authorize", "AndroidAppleAuthManager.OnCancel()"},
                {"?error=invalid_client", "AndroidAppleAuthManager.OnFail(invalid_client)"},
                {"#code=abc", "AndroidAppleAuthManager.OnFail(id_token not found : https://app.example/apple_sign_in#code=abc)"},
        };
        for (String[] redirect : cases) {
            ShadowLog.clear();
            AppleLoginManger.DoLogin("com.example.client");
            Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(AppleLoginActivity.class.getName(), login.getComponent().getClassName());
            ActivityController<AppleLoginActivity> controller = Robolectric.buildActivity(AppleLoginActivity.class, login).setup();
            WebView webView = (WebView) shadowOf(controller.get()).getContentView();
            assertTrue(shadowOf(webView).getLastLoadedUrl().contains("client_id=com.example.client"));
            WebViewClient client = shadowOf(webView).getWebViewClient();

            // Other URLs are left to the WebView to load.
            assertFalse(client.shouldOverrideUrlLoading(webView, "https://appleid.apple.com/auth/other"));
            // The redirect is intercepted and the activity finishes.
            assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.example/apple_sign_in" + redirect[0]));
            assertTrue(controller.get().isFinishing());
            controller.destroy();
            // OnClose follows each outcome by the time the activity is destroyed.
            assertEquals(Arrays.asList(redirect[1], "AndroidAppleAuthManager.OnClose()"), GameMessages.received());
        }
    }
}
