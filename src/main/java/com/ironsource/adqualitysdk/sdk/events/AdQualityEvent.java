package com.ironsource.adqualitysdk.sdk.events;

import org.json.JSONObject;

/**
 * An event to report: its own properties and the context it happened in.
 */
public final class AdQualityEvent {
    private JSONObject properties;
    private JSONObject context;

    /**
     * Gives the properties object itself, so changes made to the result change the event.
     */
    public JSONObject toJson() {
        return properties;
    }

    // The key and seed arguments only select this entry point; they are not read here.
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        return ((AdQualityEvent) args[0]).context;
    }
}
