/*
 * Turns each interstitial callback from the ad SDK into a message to the game through the shared
 * IronSourceMessenger. Each message is tagged with the matching event type. It carries the ad
 * network and, for failures, the error code and message built by AdData.
 */
package com.valtavik.ironsource.service.listeners;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.valtavik.ironsource.service.IronSourceEventType;
import com.valtavik.ironsource.service.IronSourceMessenger;

/**
 * Hands the interstitial events on to the game.
 */
public class IronSourceInterstitialListener implements LevelPlayInterstitialListener {
    private final IronSourceMessenger messenger = IronSourceMessenger.getInstance();

    @Override
    public void onAdReady(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.INTERSTITIAL_READY, AdData.of(adInfo));
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        // No ad info exists for a load failure, and AdData skips a null one, so this message has
        // errorCode and errorMessage but no adNetwork.
        messenger.sendMessage(IronSourceEventType.INTERSTITIAL_LOAD_FAILED, AdData.of(null, error));
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.INTERSTITIAL_OPENED, AdData.of(adInfo));
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.INTERSTITIAL_SHOW_SUCCEEDED, AdData.of(adInfo));
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        // A show failure carries both the network of the ad that failed and the error.
        messenger.sendMessage(IronSourceEventType.INTERSTITIAL_SHOW_FAILED, AdData.of(adInfo, error));
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        messenger.sendMessage(IronSourceEventType.INTERSTITIAL_CLOSED, AdData.of(adInfo));
    }
}
