package com.valtavik.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A value that crosses the process boundary as a JSON object.
 */
public interface Jsonizable {
    /**
     * Must not return null; the data classes catch JSONException to keep this.
     */
    @NonNull
    JSONObject toJson();
}
