package com.valtavik.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

/** JSON helpers for push payloads, whose values arrive as strings. */
public class JsonUtils {
    /** The map as a JSON object; a value that is itself a JSON object or array is parsed into one. */
    public static JSONObject parseMap(Map<String, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // A key that can't be put is logged and left out, and the other entries are still
                // added.
                json.put(entry.getKey(), parseValue(entry.getValue()));
            } catch (JSONException e) {
                android.util.Log.e("Unity", "[JsonUtils] Can't put " + entry.getKey() + ": " + e);
            }
        }
        return json;
    }

    /** The JSON object in the text, or null when the text is null or no JSON object. */
    public static JSONObject parseString(String text) {
        if (text == null)
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The value as a string (numbers and booleans too), or the fallback when it is missing. */
    public static String getString(JSONObject json, String key, String fallback) {
        // isNull is true both for a missing key and for JSON null, so both give the fallback
        // rather than the text "null".
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }

    /** The value as an int (a numeric string too), or the fallback when it is missing or no number. */
    public static int getInt(JSONObject json, String key, int fallback) {
        // optInt truncates a decimal, so "3.7" gives 3.
        return json.optInt(key, fallback);
    }

    private static Object parseValue(String value) {
        // Only text starting with { or [ is tried as JSON, so "42" and "true" stay strings. The
        // original, untrimmed value is what is kept otherwise.
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                // Only the first value is read, so trailing text is not checked: "{} x" still
                // gives {}.
                Object parsed = new JSONTokener(trimmed).nextValue();
                if (parsed instanceof JSONObject || parsed instanceof JSONArray)
                    return parsed;
            } catch (JSONException ignored) {
                // Not JSON after all: kept as the string it came as.
            }
        }
        return value;
    }
}
