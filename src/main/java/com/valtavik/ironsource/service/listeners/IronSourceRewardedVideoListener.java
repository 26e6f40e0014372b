/*
 * Forwards the rewarded video callbacks from the ad SDK to the game through the shared
 * IronSourceMessenger, one event type per callback. Most messages carry the ad's network from
 * AdData. Losing availability carries nothing, a show failure adds the error, and a reward adds
 * the placement name.
 */
package com.valtavik.ironsource.service.listeners;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the rewarded video events on to the game; the reward names its placement.
 */
public class IronSourceRewardedVideoListener implements LevelPlayRewardedVideoListener {
    private final IronSourceMessenger messenger = IronSourceMessenger.getInstance();

    @Override
    public void onAdAvailable(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.REWARDED_VIDEO_AVAILABLE, AdData.of(adInfo));
    }

    @Override
    public void onAdUnavailable() {
        // The SDK gives no ad info here, so the message holds only the event field the messenger
        // adds.
        messenger.sendMessage(IronSourceEventType.REWARDED_VIDEO_UNAVAILABLE);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.REWARDED_VIDEO_OPENED, AdData.of(adInfo));
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.REWARDED_VIDEO_SHOW_FAILED, AdData.of(adInfo, error));
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        // The placement is added to AdData's object before sending, so the game gets adNetwork,
        // placement and the messenger's event field in one message.
        JSONObject data = AdData.of(adInfo);
        try {
            data.put("placement", placement.getPlacementName());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        messenger.sendMessage(IronSourceEventType.REWARDED_VIDEO_REWARDED, data);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.REWARDED_VIDEO_CLOSED, AdData.of(adInfo));
    }
}
