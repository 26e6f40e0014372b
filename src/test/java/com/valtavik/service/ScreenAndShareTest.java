/*
 * Checks display and sharing helpers on a live activity. The first test gives the display two
 * modes and reads back RefreshRateDataCollector's JSON. It then checks that ImmersiveModeProvider
 * applies six immersive flags to the decor view and puts them back both when the system clears
 * them and shortly after focus returns. The second test shares a link through a chooser and
 * follows both outcomes back to the game's messages: the chosen app arrives through
 * ShareResultReceiver, and a cancelled chooser arrives through the activity result.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static com.valtavik.utils.HWUtilsTest.lastMessage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Display;
import android.view.View;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.HWUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndShareTest {
    /**
     * Built as a field initializer, so each test method gets its own activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void refreshRatesAndImmersiveMode() throws Exception {
        Display display = activity.getWindow().getDecorView().getDisplay();
        // Modes 1 and 2 share a 320 by 470 size and differ only in refresh rate, which gives the
        // two native_all_modes entries.
        ShadowDisplayManager.setSupportedModes(display.getDisplayId(),
                new Display.Mode(1, 320, 470, 60f), new Display.Mode(2, 320, 470, 120f));
        shadowOf(display).setRefreshRate(120f);
        JSONObject info = new JSONObject(RefreshRateDataCollector.getInfo());
        assertEquals(120.0, info.getDouble("native_current"), 0.01);
        assertEquals(2, info.getJSONArray("native_all_modes").length());

        // The full set of flags the provider keeps on the decor view: layout stable and behind the
        // bars, navigation and status bar hidden, sticky immersive.
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decor = activity.getWindow().getDecorView();
        ImmersiveModeProvider.initFor(activity::getWindow);
        assertEquals(immersive, decor.getSystemUiVisibility());

        // The system shows the bars again: the flags are set once more.
        decor.setSystemUiVisibility(0);
        // Dispatching the change runs the visibility listener that initFor installed, which sets
        // the flags again before the assertion.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(immersive, decor.getSystemUiVisibility());

        // After focus is regained the flags are set again on a delay, and advancing the main
        // looper by 100 ms lets that delayed call run.
        ImmersiveModeProvider.onWindowFocusChanged(activity::getWindow, true);
        decor.setSystemUiVisibility(0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(immersive, decor.getSystemUiVisibility());
    }

    @Test
    public void shareLinkReportsTheChosenAppAndTheClosedChooser() throws Exception {
        // The shared text is the link, a space, then the message.
        HWUtils.shareLink("Join my table", "https://example.com/t/1");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/t/1 Join my table", send.getStringExtra(Intent.EXTRA_TEXT));

        // The chooser tells which app was chosen through the PendingIntent it was given.
        PendingIntent chosen = PendingIntent.getBroadcast(activity, 0, new Intent(activity, ShareResultReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        chosen.send(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "com.example.chat.Share")));
        shadowOf(activity.getMainLooper()).idle();
        // The receiver reports the package name of the chosen component.
        assertEquals("HWUtils.InvokeShareActivityResult(com.example.chat)", lastMessage());

        // A cancelled chooser result is reported to the game as a dismissal.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("HWUtils.InvokeShareActivityDismiss()", lastMessage());

        // With an empty message the text is the link alone, with no trailing space.
        HWUtils.shareLink("", "https://example.com/t/2");
        send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/t/2", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
