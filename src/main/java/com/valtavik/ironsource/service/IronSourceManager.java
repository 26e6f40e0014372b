/*
 * Wraps the IronSource mediation SDK for Unity behind one lazily created instance. The first
 * getInstance call registers impression, rewarded video and interstitial listeners with the SDK
 * and subscribes the instance to the process lifecycle, so app pauses and resumes are forwarded to
 * the SDK. initialize starts the SDK once for the rewarded video and interstitial units; the SDK
 * then calls onInitializationComplete, which records completion and notifies Unity through
 * IronSourceMessenger. The remaining methods pass straight through to static SDK calls, most of
 * them using Unity's current activity.
 */
package com.valtavik.ironsource.service;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valtavik.ironsource.service.listeners.IronSourceImpressionDataListener;
import com.valtavik.ironsource.service.listeners.IronSourceInterstitialListener;
import com.valtavik.ironsource.service.listeners.IronSourceRewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.unity3d.player.UnityPlayer;

public class IronSourceManager implements DefaultLifecycleObserver, InitializationListener {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static IronSourceManager instance;
    /**
     * Set as soon as the SDK init call is made, before it finishes; initializationCompleted is set
     * only from the completion callback.
     */
    private boolean initialized;
    private boolean initializationCompleted;

    public static IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();

            IronSource.addImpressionDataListener(new IronSourceImpressionDataListener());
            IronSource.setLevelPlayRewardedVideoListener(new IronSourceRewardedVideoListener());
            IronSource.setLevelPlayInterstitialListener(new IronSourceInterstitialListener());

            // The observer is added on the UI thread, so the instance is returned before
            // registration runs. Once registered, onPause and onResume follow process-wide
            // foreground and background changes, not those of a single activity.
            UnityPlayer.currentActivity.runOnUiThread(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(instance));
        }
        return instance;
    }

    public void enableTestConsole() {
        IronSource.setMetaData("is_test_suite", "enable");
    }

    public void initialize(String appKey) {
        // A repeat call re-sends the completion event instead of initializing the SDK a second
        // time, so Unity always gets a reply; while the first init runs, its completion is that
        // reply.
        if (initialized) {
            if (initializationCompleted) {
                onInitializationComplete();
            }
            return;
        }

        initialized = true;
        IronSource.init(UnityPlayer.currentActivity, appKey, this, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
    }

    public Boolean isInterstitialAvailable() {
        return IronSource.isInterstitialReady();
    }

    public Boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void loadInterstitial() {
        // Skips a new load request while an interstitial is already ready.
        if (isInterstitialAvailable()) return;
        IronSource.loadInterstitial();
    }

    @Override
    public void onInitializationComplete() {
        initializationCompleted = true;
        // Runs for the SDK's own completion and again for each later initialize call after
        // completion, so Unity may get this event more than once.
        IronSourceMessenger.getInstance().sendMessage(IronSourceEventType.INITIALIZATION_COMPLETED);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        IronSource.onPause(UnityPlayer.currentActivity);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        IronSource.onResume(UnityPlayer.currentActivity);
    }

    public void setDynamicUserId(String dynamicUserId) {
        IronSource.setDynamicUserId(dynamicUserId);
    }

    public void setIsDebug(Boolean isDebug) {
        IronSource.setAdaptersDebug(isDebug);
    }

    public void setUserId(String userId) {
        IronSource.setUserId(userId);
    }

    public void showInterstitial(String placementName) {
        IronSource.showInterstitial(placementName);
    }

    public void showRewardedVideo(String placementName) {
        IronSource.showRewardedVideo(placementName);
    }

    public void showTestConsole() {
        IronSource.launchTestSuite(UnityPlayer.currentActivity);
    }

    public void validateIntegration() {
        IntegrationHelper.validateIntegration(UnityPlayer.currentActivity);
    }
}
