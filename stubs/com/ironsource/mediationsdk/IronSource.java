// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk.IronSource), which this machine lacks.
// It shows no real ads: each load and show reports what an ad network reports when it has no ad to fill,
// unless a test's call gives it one (giveAd). Callbacks come on the main thread, as the SDK's do.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class IronSource {
    private static final String TAG = "IronSource";

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    // The ads the network has to fill, one show each: empty unless a test gives one.
    private static final Map<AD_UNIT, AdInfo> inventory = new EnumMap<>(AD_UNIT.class);
    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static String appKey;
    private static String userId;
    private static String dynamicUserId;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static AdInfo loadedInterstitial;
    private static boolean adaptersDebug;
    private static boolean paused;

    /** A test's call: the network now has this ad to fill for the unit. */
    public static void giveAd(AD_UNIT unit, AdInfo ad) {
        inventory.put(unit, ad);
        if (unit == AD_UNIT.REWARDED_VIDEO && initializedUnits.contains(unit))
            post("rewarded video available", () -> rewardedVideoListener, l -> l.onAdAvailable(ad));
    }

    public static void init(Context context, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        if (appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "init failed: no app key");
            return;
        }
        IronSource.appKey = appKey;
        for (AD_UNIT unit : adUnits)
            initializedUnits.add(unit);
        post("initialization complete", () -> listener, InitializationListener::onInitializationComplete);
        if (initializedUnits.contains(AD_UNIT.REWARDED_VIDEO))
            reportRewardedVideoAvailability();
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static void setDynamicUserId(String dynamicUserId) {
        IronSource.dynamicUserId = dynamicUserId;
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static boolean isRewardedVideoAvailable() {
        return initializedUnits.contains(AD_UNIT.REWARDED_VIDEO) && inventory.containsKey(AD_UNIT.REWARDED_VIDEO);
    }

    public static boolean isInterstitialReady() {
        return loadedInterstitial != null;
    }

    public static void loadInterstitial() {
        if (!initializedUnits.contains(AD_UNIT.INTERSTITIAL)) {
            IronSourceError error = new IronSourceError(IronSourceError.ERROR_CODE_GENERIC, "Interstitial was not initialized");
            post("interstitial load failed", () -> interstitialListener, l -> l.onAdLoadFailed(error));
            return;
        }
        AdInfo ad = inventory.remove(AD_UNIT.INTERSTITIAL);
        if (ad == null) {
            IronSourceError error = new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
            post("interstitial load failed", () -> interstitialListener, l -> l.onAdLoadFailed(error));
            return;
        }
        loadedInterstitial = ad;
        post("interstitial ready", () -> interstitialListener, l -> l.onAdReady(ad));
    }

    public static void showInterstitial(String placementName) {
        AdInfo ad = loadedInterstitial;
        IronSourceError error = showError(ad);
        if (error != null) {
            post("interstitial show failed", () -> interstitialListener, l -> l.onAdShowFailed(error, ad));
            return;
        }
        loadedInterstitial = null;
        String placement = placementName != null ? placementName : "DefaultInterstitial";
        post("interstitial shown", () -> interstitialListener, l -> {
            l.onAdOpened(ad);
            l.onAdShowSucceeded(ad);
            reportImpression(AD_UNIT.INTERSTITIAL, placement, ad);
            l.onAdClosed(ad);
        });
    }

    public static void showRewardedVideo(String placementName) {
        AdInfo ad = isRewardedVideoAvailable() ? inventory.get(AD_UNIT.REWARDED_VIDEO) : null;
        IronSourceError error = showError(ad);
        if (error != null) {
            post("rewarded video show failed", () -> rewardedVideoListener, l -> l.onAdShowFailed(error, ad));
            return;
        }
        inventory.remove(AD_UNIT.REWARDED_VIDEO);
        String placement = placementName != null ? placementName : "DefaultRewardedVideo";
        post("rewarded video shown", () -> rewardedVideoListener, l -> {
            l.onAdOpened(ad);
            reportImpression(AD_UNIT.REWARDED_VIDEO, placement, ad);
            l.onAdRewarded(new Placement(placement), ad);
            l.onAdClosed(ad);
        });
        reportRewardedVideoAvailability();
    }

    /** Needs the app key set before init with the meta data is_test_suite=enable, as the SDK does. */
    public static void launchTestSuite(Context context) {
        // The SDK opens its test suite screen; this stub only logs.
        if (appKey == null || !"enable".equals(metaData.get("is_test_suite")))
            Log.w(TAG, "test suite not enabled: set is_test_suite=enable before init");
        else
            Log.i(TAG, "test suite: app key " + appKey + ", user " + userId + ", dynamic user " + dynamicUserId
                    + ", ad units " + initializedUnits);
    }

    private static IronSourceError showError(AdInfo ad) {
        if (ad == null)
            return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
        if (paused)
            return new IronSourceError(IronSourceError.ERROR_CODE_GENERIC, "The app is in the background");
        return null;
    }

    private static void reportRewardedVideoAvailability() {
        AdInfo ad = inventory.get(AD_UNIT.REWARDED_VIDEO);
        if (ad != null)
            post("rewarded video available", () -> rewardedVideoListener, l -> l.onAdAvailable(ad));
        else
            post("rewarded video unavailable", () -> rewardedVideoListener, l -> l.onAdUnavailable());
    }

    private static void reportImpression(AD_UNIT unit, String placement, AdInfo ad) {
        JSONObject data = new JSONObject();
        try {
            data.put("adUnit", unit.name().toLowerCase()).put("placement", placement)
                    .put("adNetwork", ad.getAdNetwork()).put("revenue", ad.getRevenue());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (ImpressionDataListener listener : impressionListeners)
            listener.onImpressionSuccess(new ImpressionData(data));
    }

    // A listener not set yet misses the event, as with the SDK.
    private static <L> void post(String event, Supplier<L> listener, Consumer<L> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adaptersDebug)
                Log.d(TAG, event);
            L target = listener.get();
            if (target != null)
                callback.accept(target);
        });
    }
}
