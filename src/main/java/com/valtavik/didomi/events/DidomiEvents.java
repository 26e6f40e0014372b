package com.valtavik.didomi.events;

import com.valtavik.didomi.DidomiEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of a consent event, {"type": code} with at most one field more, and hands it to
 * the game's listener.
 */
public final class DidomiEvents {
    public static void sendEvent(DidomiEventListener listener, DidomiEventType type) {
        sendEvent(listener, type, null, null);
    }

    public static void sendEvent(DidomiEventListener listener, DidomiEventType type, String key, Object value) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type.getInt());
            // With no key the event is only {"type":code}; a key with a null value is left out.
            if (key != null)
                event.put(key, value);
        } catch (JSONException e) {
            // put fails here only for a non-finite number value.
            throw new IllegalArgumentException(e);
        }
        listener.onEvent(event.toString());
    }
}
