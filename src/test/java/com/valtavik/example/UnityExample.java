/*
 * Runs as one JUnit method. It builds and starts MainActivity and sends Robolectric's log output
 * to standard output while it runs. It prints several HWUtils device queries and the result of a
 * UnitySendMessage call. It then requests an attestation and idles the main looper so that the
 * listener can print the outcome before logging is switched back.
 */
package com.valtavik.example;

import static org.robolectric.Shadows.shadowOf;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.PlayIntegrityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: the README's start command runs it. It launches MainActivity and plays Unity's part,
 * calling a few of the Java jobs as the game's C# code does and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity launched: " + (MainActivity.current() == activity));
        // From here on, Android log calls made by the code under test also print, until the stream
        // is reset at the end.
        ShadowLog.stream = System.out;

        System.out.println("getDPI: " + HWUtils.getDPI());
        System.out.println("getLanguage: " + HWUtils.getLanguage());
        System.out.println("getDeviceLanguage: " + HWUtils.getDeviceLanguage());
        System.out.println("getBundleVersionCode: " + HWUtils.getBundleVersionCode());
        System.out.println("getFreeDiskSpace: " + HWUtils.getFreeDiskSpace(activity.getFilesDir().getPath()));
        System.out.println("UnitySendMessage: " + HWUtils.UnitySendMessage("Example", "OnHello", "from Java"));
        // The nonce is passed as a string, as the game would supply it; which listener method
        // prints depends on the helper's outcome.
        PlayIntegrityHelper.attest("bm9uY2UtZnJvbS10aGUtZ2FtZS0x", new PlayIntegrityHelper.Listener() {
            @Override
            public void onSucceed(String token) {
                System.out.println("PlayIntegrityHelper.attest: token " + token);
            }

            @Override
            public void onFailed(String reason) {
                System.out.println("PlayIntegrityHelper.attest: failed, " + reason);
            }
        });
        // Idling runs callbacks posted to the main looper, which is where the attest listener may
        // be called; without it nothing might print.
        shadowOf(activity.getMainLooper()).idle();
        // Reset so that later tests in the same run do not print their logs.
        ShadowLog.stream = null;
    }
}
