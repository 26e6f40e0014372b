package com.valtavik.ironsource.service.listeners;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each ad impression's data on to the game.
 */
public class IronSourceImpressionDataListener implements ImpressionDataListener {
    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        JSONObject data;
        try {
            // A copy, so the event field is not added to the SDK's own object.
            data = new JSONObject(impressionData.getAllData().toString());
        } catch (JSONException e) {
            // Wrapped because this listener method cannot throw JSONException.
            throw new IllegalArgumentException(e);
        }
        // Impression fields sit at top level beside event; one named event would be replaced.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.IMPRESSION_SUCCESS, data);
    }
}
