package com.valtavik.ironsource.service;

import com.valtavik.utils.HWUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends ad events to the game's IronSourceManager object as one JSON message: "event" is the
 * event type, the other fields are the event's data.
 */
public class IronSourceMessenger {
    private static final IronSourceMessenger instance = new IronSourceMessenger();

    public static IronSourceMessenger getInstance() {
        return instance;
    }

    public void sendMessage(IronSourceEventType type) {
        sendMessage(type, new JSONObject());
    }

    public void sendMessage(IronSourceEventType type, JSONObject data) {
        try {
            // Adds the field to the caller's object; any data field already named event is
            // replaced.
            data.put("event", type.name());
        } catch (JSONException e) {
            // put cannot fail with this key and a string value; the wrap only turns the checked
            // exception into an unchecked one.
            throw new IllegalArgumentException(e);
        }
        // Calls OnEvent on the game object IronSourceManager with the whole object as text.
        HWUtils.UnitySendMessage("IronSourceManager", "OnEvent", data.toString());
    }
}
