/*
 * Wraps a message thread's id string so it can cross to the other process as a one-key JSON
 * object. toJson and parse use the same key, so parsing toJson's output gives back the same id
 * string.
 */
package com.valtavik.api.data;

import androidx.annotation.NonNull;

import com.valtavik.api.Jsonizable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message thread's id, serialised with the key ID.
 */
public class MessageThreadId implements Jsonizable {
    private final String id;

    public MessageThreadId(@NonNull String id) {
        this.id = id;
    }

    /**
     * Throws JSONException when ID is missing.
     */
    @NonNull
    public static MessageThreadId parse(JSONObject JSONData) throws JSONException {
        return new MessageThreadId(JSONData.getString("ID"));
    }

    public String getId() {
        return id;
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        JSONObject JSONData = new JSONObject();
        try {
            // A null id leaves the key out, and parse would then throw.
            JSONData.put("ID", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONData;
    }
}
