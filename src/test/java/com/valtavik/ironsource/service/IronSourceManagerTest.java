/*
 * Tests the IronSourceManager singleton against IronSource, where IronSource.giveAd makes an ad of
 * a unit ready, and reads what reaches the game from UnityPlayer log lines of the form
 * IronSourceManager.OnEvent(json). received reduces each event to its name plus chosen fields and
 * clears the log, so each assertion sees only events since the previous read. setUp initializes
 * with an app key and discards the events that produces.
 */
package com.valtavik.ironsource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IronSourceManagerTest {
    private IronSourceManager manager;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        manager = IronSourceManager.getInstance();
        manager.initialize("app-key");
        // Drops the initialization events so every test starts with an empty event list.
        received();
    }

    /** What the game's IronSourceManager object received since the last call, as "EVENT field". */
    private List<String> received(String... fields) throws Exception {
        // Events are posted to the main looper; idling logs them before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        String prefix = "IronSourceManager.OnEvent(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (!item.msg.startsWith(prefix))
                continue;
            // Strips the prefix and the closing parenthesis to leave the JSON payload.
            JSONObject event = new JSONObject(item.msg.substring(prefix.length(), item.msg.length() - 1));
            StringBuilder text = new StringBuilder(event.getString("event"));
            for (String field : fields)
                if (event.has(field))
                    text.append(' ').append(event.get(field));
            events.add(text.toString());
        }
        ShadowLog.clear();
        return events;
    }

    @Test
    public void initializeRepliesEachTimeAndFollowsTheProcessLifecycle() throws Exception {
        // Every initialize answers again, even when already initialized.
        manager.initialize("app-key");
        manager.initialize("app-key");
        assertEquals(List.of("INITIALIZATION_COMPLETED", "INITIALIZATION_COMPLETED"), received());

        IronSource.giveAd(IronSource.AD_UNIT.REWARDED_VIDEO, new AdInfo("network", 0.01));
        // Robolectric starts no content providers, so the process lifecycle is moved here as
        // Android moves it when the app goes to the background and back.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // Resume then pause leaves the process in the background, where showing an ad fails with a
        // message.
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        manager.showRewardedVideo("Home");
        assertEquals(List.of("REWARDED_VIDEO_AVAILABLE", "REWARDED_VIDEO_SHOW_FAILED The app is in the background"),
                received("errorMessage"));

        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        manager.showRewardedVideo("Home");
        // Index 2 because a successful show logs OPENED and IMPRESSION_SUCCESS before REWARDED.
        assertEquals("REWARDED_VIDEO_REWARDED Home", received("placement").get(2));
    }

    @Test
    public void adsAreShownOnlyWhenFilledAndTheirEventsReachTheGame() throws Exception {
        assertFalse(manager.isRewardedVideoAvailable());
        manager.showRewardedVideo("Home");
        manager.loadInterstitial();
        // With no ad given, both the show and the load fail with code 509.
        assertEquals(List.of("REWARDED_VIDEO_SHOW_FAILED 509", "INTERSTITIAL_LOAD_FAILED 509"), received("errorCode"));
        assertFalse(manager.isInterstitialAvailable());

        IronSource.giveAd(IronSource.AD_UNIT.REWARDED_VIDEO, new AdInfo("network", 0.01));
        // Discards the REWARDED_VIDEO_AVAILABLE event that giveAd causes.
        received();
        assertTrue(manager.isRewardedVideoAvailable());
        manager.showRewardedVideo("Home");
        // Showing uses the ad up: after CLOSED the unit reports itself unavailable.
        assertEquals(List.of("REWARDED_VIDEO_OPENED", "IMPRESSION_SUCCESS Home", "REWARDED_VIDEO_REWARDED Home",
                "REWARDED_VIDEO_CLOSED", "REWARDED_VIDEO_UNAVAILABLE"), received("placement"));
        assertFalse(manager.isRewardedVideoAvailable());

        IronSource.giveAd(IronSource.AD_UNIT.INTERSTITIAL, new AdInfo("network", 0.02));
        manager.loadInterstitial();
        // Two loads of one filled interstitial give a single READY event.
        manager.loadInterstitial();
        assertEquals(List.of("INTERSTITIAL_READY network"), received("adNetwork"));
        assertTrue(manager.isInterstitialAvailable());
        manager.showInterstitial("Shop");
        assertEquals(List.of("INTERSTITIAL_OPENED", "INTERSTITIAL_SHOW_SUCCEEDED", "IMPRESSION_SUCCESS Shop",
                "INTERSTITIAL_CLOSED"), received("placement"));
        assertFalse(manager.isInterstitialAvailable());
    }

    @Test
    public void testSuiteDebugAndIntegrationCheckUseWhatTheGameSet() throws Exception {
        manager.setUserId("player-1");
        manager.setDynamicUserId("session-7");
        manager.enableTestConsole();
        manager.showTestConsole();
        manager.setIsDebug(true);
        // With debug on, the failing load writes a line under the IronSource tag.
        manager.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        manager.setIsDebug(false);
        manager.validateIntegration();
        List<String> sdk = new ArrayList<>();
        // IronSource lines are collected before IntegrationHelper lines, which fixes the order in
        // the expected list.
        for (String tag : new String[]{"IronSource", "IntegrationHelper"})
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
                sdk.add(item.msg);
        // The test-suite line echoes the app key, both user ids and the two ad units.
        assertEquals(List.of("test suite: app key app-key, user player-1, dynamic user session-7, ad units [REWARDED_VIDEO, INTERSTITIAL]",
                "interstitial load failed", "android.permission.INTERNET - VERIFIED",
                "android.permission.ACCESS_NETWORK_STATE - VERIFIED"), sdk);
    }
}
