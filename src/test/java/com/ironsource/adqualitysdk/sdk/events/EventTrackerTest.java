package com.ironsource.adqualitysdk.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private static Settings2 settings(boolean enabled, String token) {
        return new Settings2() {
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

    private final List<String> taken = new ArrayList<>();
    private final AdConfig config = new AdConfig("app-9", "tracker", "2.1", "https://example.test/", "rk-3",
            new Session(), Map.of("h", new ConfigEntry("h", null, false)), Map.of("t-1", "https://example.test/t1"));

    private EventTracker tracker(MainActivity activity, Settings2 settings) {
        return new EventTracker(activity, config, new Environment2() {
        }, (handler, eventId, args) -> taken.add(eventId), settings);
    }

    @Test
    public void readsItsConfigurationAndDispatchesToTheHandlersItHolds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventTracker tracker = tracker(activity, settings(true, ""));
        assertSame(activity.getApplicationContext(), tracker.getContext());
        assertEquals(List.of("app-9", "tracker", "2.1", "https://example.test/", "s-1", "rk-3"), List.of(tracker.getAppId(),
                tracker.getName(), tracker.getVersion(), tracker.getBaseUrl(), tracker.getSessionId(), tracker.getRemoteKey()));
        assertTrue(tracker.isEnabled());
        assertNull(tracker.getSession());
        assertNull(tracker.getEndpoint());

        tracker.dispatchEvent("shown", List.of());
        tracker.clearHandlers();
        tracker.dispatchEvent("shown", List.of());
        assertEquals(List.of(), taken);
    }

    @Test
    public void callsNeedingAHiddenStringEndInTheirCodesError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventTracker tracker = tracker(activity, settings(true, "t-1"));
        assertThrows(NoSuchMethodException.class, tracker::getEndpoint);
        assertThrows(NoSuchMethodException.class, tracker::start);
        assertSame(config.getSession(), tracker.getSession());
        assertEquals(List.of(), taken);

        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new SettingsReader(null));
        assertThrows(NoSuchMethodException.class, () -> JsonPayloadBuilder.buildPayload("shown",
                new AdQualityEvent(new JSONObject(), new JSONObject()), false, new ProviderUtils(false)));
    }
}
