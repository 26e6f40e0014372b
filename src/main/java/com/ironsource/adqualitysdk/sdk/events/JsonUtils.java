package com.ironsource.adqualitysdk.sdk.events;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the SDK.
 */
final class JsonUtils {
    /** Copies every key of source into target, replacing target's value for a shared key. */
    static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // opt gives JSONObject.NULL for an explicit null, so a null in source also
                // overwrites the value in target.
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                // Not reached: the value came out of JSON, so JSON can hold it.
            }
        }
    }
}
