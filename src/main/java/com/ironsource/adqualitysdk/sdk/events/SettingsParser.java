package com.ironsource.adqualitysdk.sdk.events;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads typed values out of settings JSON.
 */
final class SettingsParser {
    /** The strings of the array under key; the fallback when there is no such array. */
    static List<String> optStringList(JSONObject json, String key, List<String> fallback) {
        JSONArray array = json.optJSONArray(key);
        // A missing key and a value that is not an array both give the fallback, which is returned
        // as it is.
        if (array == null) {
            return fallback;
        }
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not strings are turned into text, so 3 becomes "3".
            strings.add(array.optString(i));
        }
        return strings;
    }
}
