/*
 * Robolectric tests of an EventTracker built from MainActivity, a fixed AdConfig and a Settings
 * stub. The first test checks that the getters return the config's values and the stub's session
 * id, and that the context is the application context. It also checks that with an empty token the
 * session and endpoint are null and clearing or dispatching does not throw. The second test uses a
 * non-empty token: getEndpoint and start then throw NoSuchMethodException, the session is the
 * config's, and SettingsReader and buildPayload throw the asserted exceptions.
 */
package com.ironsource.adqualitysdk.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    /**
     * Only the enabled flag and the token vary, and the session id is always "s-1".
     */
    private static Settings settings(boolean enabled, String token) {
        return new Settings() {
            public boolean isEnabled() {
                return enabled;
            }

            public String getSessionId() {
                return "s-1";
            }

            public String getToken() {
                return token;
            }
        };
    }

    /**
     * Argument order matches the getters checked later: app id, name, version, base URL, remote
     * key, then a Session and two empty maps.
     */
    private final AdConfig config = new AdConfig("app-9", "tracker", "2.1", "https://example.test/", "rk-3",
            new Session(), Map.of(), Map.of());

    private EventTracker tracker(MainActivity activity, Settings settings) {
        return new EventTracker(activity, config, null, null, settings);
    }

    @Test
    public void readsItsConfigurationAndRunsWithTheNoHandlersItHolds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventTracker tracker = tracker(activity, settings(true, ""));
        // The tracker keeps the application context, not the activity.
        assertSame(activity.getApplicationContext(), tracker.getContext());
        // The session id comes from Settings ("s-1"), while the other five values come from
        // AdConfig.
        assertEquals(List.of("app-9", "tracker", "2.1", "https://example.test/", "s-1", "rk-3"), List.of(tracker.getAppId(),
                tracker.getName(), tracker.getVersion(), tracker.getBaseUrl(), tracker.getSessionId(), tracker.getRemoteKey()));
        assertTrue(tracker.isEnabled());
        // With the empty token, both session and endpoint are null.
        assertNull(tracker.getSession());
        assertNull(tracker.getEndpoint());

        // These calls are checked only for not throwing.
        tracker.clearHandlers();
        tracker.dispatchEvent("shown", List.of());
    }

    @Test
    public void callsNeedingAHiddenStringEndInTheirCodesError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventTracker tracker = tracker(activity, settings(true, "t-1"));
        // With token "t-1", both calls throw NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, tracker::getEndpoint);
        assertThrows(NoSuchMethodException.class, tracker::start);
        // The session is now the same instance as the config's.
        assertSame(config.getSession(), tracker.getSession());

        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new SettingsReader(null));
        assertThrows(NoSuchMethodException.class, () -> JsonPayloadBuilder.buildPayload("shown", null, true, null));
    }
}
