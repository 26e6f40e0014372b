package com.valtavik.api.login;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a login on the service side: the user's id and auth token, sent across as JSON
 * with the keys USER_ID and TOKEN.
 */
public class DgvgLoginData {
    private final String userId;
    private final String token;

    public DgvgLoginData(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /**
     * Returns JSON text, not a JSONObject like the Jsonizable types; a null field leaves its key
     * out.
     */
    @NonNull
    public String toJson() {
        JSONObject JSONData = new JSONObject();
        try {
            JSONData.put("USER_ID", userId);
            JSONData.put("TOKEN", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONData.toString();
    }
}
