package com.valtavik.ironsource.service.listeners;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data an ad event carries to the game: the ad's network, and the error's code and message.
 */
final class AdData {
    static JSONObject of(AdInfo adInfo) {
        return of(adInfo, null);
    }

    static JSONObject of(AdInfo adInfo, IronSourceError error) {
        JSONObject data = new JSONObject();
        try {
            // A null adInfo or error leaves its fields out, so a load failure carries only the
            // error.
            if (adInfo != null)
                data.put("adNetwork", adInfo.getAdNetwork());
            if (error != null)
                data.put("errorCode", error.getErrorCode()).put("errorMessage", error.getErrorMessage());
        } catch (JSONException e) {
            // Wrapped because callers are listener methods that cannot throw JSONException.
            throw new IllegalArgumentException(e);
        }
        return data;
    }
}
