/*
 * Checks four helpers against a live MainActivity under Robolectric: DeviceInfo's music-volume
 * fraction and its change callback, DeferredDeepLinkListener's delivery of a stored link, Log's
 * on/off switch and its copying of system logs into a file, and PermissionManager's answers as
 * relayed by MainActivity. Each case first drives the Android side, such as the audio stream,
 * shared preferences or permission results. It then compares what the helper reported with a list
 * it recorded.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenersAndLoggingTest {
    /**
     * Built fresh for each case, because JUnit makes a new instance per test method; setup() takes
     * the activity through create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void outputVolumeAndItsChanges() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        DeviceInfo deviceInfo = new DeviceInfo();
        // Integer division runs before the float cast: with a maximum of 15, the volume becomes 7
        // and the expected fraction is 7/15, about 0.467.
        assertEquals((float) (max / 2) / max, deviceInfo.getOutputVolume(), 0.0001f);

        List<Float> volumes = new ArrayList<>();
        deviceInfo.setCallbacks(volumes::add);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // The callback is driven by a change notice on this settings URI; after it, the list holds
        // one value, the full-volume fraction 1.0.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        assertEquals(List.of(1f), volumes);
    }

    @Test
    public void deferredDeepLinkIsDeliveredAtOnceOrWhenStoredLater() {
        SharedPreferences prefs = activity.getSharedPreferences(
                "google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);
        List<String> links = new ArrayList<>();
        DeferredDeepLinkListener.init(links::add);
        // Runs a collection before the link is stored, so the case fails if the registered
        // listener does not stay reachable until then.
        System.gc();
        // The unrelated key arrives in the same commit, yet only one delivery is expected, the
        // value under the deeplink key.
        prefs.edit().putString("other", "x").putString("deeplink", "casino://table/7").apply();
        assertEquals(List.of("casino://table/7"), links);

        // With the link already stored, a second init delivers it at once, so the list gets a
        // second copy.
        DeferredDeepLinkListener.init(links::add);
        assertEquals(List.of("casino://table/7", "casino://table/7"), links);
    }

    private static boolean logged(String message) {
        // Log writes under the Unity tag with a "[Native] " prefix; matching on the start lets a
        // message carry trailing text.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.startsWith("[Native] " + message));
    }

    @Test
    public void logIsOffUntilEnabledAndSystemLoggingStarts() throws Exception {
        // Resets Log's static switch, because an earlier case in the same process may have left it
        // on.
        ReflectionHelpers.setStaticField(Log.class, "enabled", false);
        Log.i("hidden");
        Log.enable();
        Log.w("shown");
        assertTrue(logged("shown") && !logged("hidden"));

        File file = new File(activity.getCacheDir(), "system.log");
        Log.startSystemLogging(file.getPath());
        assertTrue(logged("Start system log to " + file));
        Log.w("after the start");
        // The copy runs on its own thread, from the device's logcat into the file.
        String captured = "";
        // Polls for up to about 10 seconds (100 tries of 100 ms), since the file fills
        // asynchronously and may not exist yet.
        for (int i = 0; i < 100 && !captured.contains("after the start"); i++) {
            Thread.sleep(100);
            captured = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        }
        // Logcat's format puts the level and tag before the message; the captured text is the
        // failure message, so a miss shows what was copied.
        assertTrue(captured, captured.contains("W/Unity: [Native] after the start"));
    }

    @Test
    public void permissionsAreAnsweredThroughMainActivity() {
        PermissionManager permissions = activity.getPermissionManager();
        // Index 0 maps to RECORD_AUDIO, as the request below shows; state 0 means not yet asked.
        int microphone = 0;
        assertEquals(0, permissions.checkPermissionGranted(microphone));

        List<Integer> answers = new ArrayList<>();
        permissions.requestPermission(microphone, answers::add);
        // Both pending callbacks receive the one answer delivered below.
        permissions.requestPermission(microphone, answers::add);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial reaches each waiting callback as 0, while checkPermissionGranted afterwards
        // reports 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(0, 0), answers);
        assertEquals(1, permissions.checkPermissionGranted(microphone));

        // Once the system grants the permission, a new request answers 2 straight away, with no
        // result routed through the activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        permissions.requestPermission(microphone, answers::add);
        assertEquals(List.of(0, 0, 2), answers);
        assertEquals(2, permissions.checkPermissionGranted(microphone));
    }
}
