package com.valtavik.api.provider;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announces a provider to the other process: its social id, the name it is registered under
 * (wrapper name) and the class to build there, serialised with the keys SOCIAL_ID, WRAPPER_NAME
 * and PROVIDER_NAME.
 */
public class ProviderInfo {
    private final String socialId;
    private final String wrapperName;
    private final String providerName;

    /**
     * Stores the class's name as getName gives it, which the other process uses to build the
     * class.
     */
    public ProviderInfo(@NonNull String socialId, @NonNull String wrapperName, @NonNull Class<?> providerClass) {
        this(socialId, wrapperName, providerClass.getName());
    }

    /**
     * Private, so from outside a provider name comes only from a Class or from parse.
     */
    private ProviderInfo(String socialId, String wrapperName, String providerName) {
        this.socialId = socialId;
        this.wrapperName = wrapperName;
        this.providerName = providerName;
    }

    /**
     * Returns null when the value is not JSON or a key is missing.
     */
    @Nullable
    public static ProviderInfo parse(String value) {
        try {
            // JSON errors and NullPointerException both end in the catch below, so the caller gets
            // null for either.
            JSONObject JSONData = new JSONObject(value);
            return new ProviderInfo(
                    JSONData.getString("SOCIAL_ID"),
                    JSONData.getString("WRAPPER_NAME"),
                    JSONData.getString("PROVIDER_NAME")
            );
        } catch (JSONException | NullPointerException e) {
            Log.e("Unity", "Can't parse provider info: " + value);
        }
        return null;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getWrapperName() {
        return wrapperName;
    }

    public String getProviderName() {
        return providerName;
    }

    @NonNull
    public String toJson() {
        JSONObject JSONData = new JSONObject();
        try {
            JSONData.put("SOCIAL_ID", socialId);
            JSONData.put("WRAPPER_NAME", wrapperName);
            JSONData.put("PROVIDER_NAME", providerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns JSON text, the form parse reads back.
        return JSONData.toString();
    }
}
