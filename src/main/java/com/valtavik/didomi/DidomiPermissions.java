/*
 * Wraps the Didomi consent SDK for the Unity side. init registers a listener that translates SDK
 * events into DidomiEventType events for a DidomiEventListener, then initializes the SDK with the
 * API key and notice id. showNotice opens DidomiActivity for a result and treats a canceled result
 * as the user disagreeing to everything. shouldConsentBeCollected and the canceled-result handling
 * throw an unchecked exception if the SDK is not ready.
 */
package com.valtavik.didomi;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.valtavik.didomi.events.DidomiEventType;
import com.valtavik.didomi.events.DidomiEvents;
import com.valtavik.didomi.events.DidomiUserAction;
import com.unity3d.player.UnityPlayer;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public abstract class DidomiPermissions {
    /**
     * Agree clicks on the notice and in preferences both map to AGREE_TO_ALL, and disagree clicks
     * likewise share one value, so the receiver cannot tell where the action was taken.
     */
    private static EventListener createListener(DidomiEventListener listener) {
        return new EventListener() {
            @Override
            public void consentChanged(@NonNull ConsentChangedEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.CONSENT_CHANGED);
            }

            @Override
            public void error(@NonNull ErrorEvent event) {
                // SDK errors are reported as an INITIALIZED event carrying an error entry, the
                // same shape init uses when initialize throws.
                DidomiEvents.sendEvent(listener, DidomiEventType.INITIALIZED, "error", event.getErrorMessage());
            }

            @Override
            public void hideNotice(@NonNull HideNoticeEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.VIEW_HIDDEN);
            }

            @Override
            public void noticeClickAgree(@NonNull NoticeClickAgreeEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.USER_ACTION, "action", DidomiUserAction.AGREE_TO_ALL.getInt());
            }

            @Override
            public void noticeClickDisagree(@NonNull NoticeClickDisagreeEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.USER_ACTION, "action", DidomiUserAction.DISAGREE_TO_ALL.getInt());
            }

            @Override
            public void preferencesClickAgreeToAll(@NonNull PreferencesClickAgreeToAllEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.USER_ACTION, "action", DidomiUserAction.AGREE_TO_ALL.getInt());
            }

            @Override
            public void preferencesClickDisagreeToAll(@NonNull PreferencesClickDisagreeToAllEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.USER_ACTION, "action", DidomiUserAction.DISAGREE_TO_ALL.getInt());
            }

            @Override
            public void preferencesClickSaveChoices(@NonNull PreferencesClickSaveChoicesEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.USER_ACTION, "action", DidomiUserAction.SAVE_CHOICES.getInt());
            }

            @Override
            public void ready(@NonNull ReadyEvent event) {
                // A ready event is INITIALIZED without an error entry, which lets a listener tell
                // success from failure.
                DidomiEvents.sendEvent(listener, DidomiEventType.INITIALIZED);
            }

            @Override
            public void showNotice(@NonNull ShowNoticeEvent event) {
                DidomiEvents.sendEvent(listener, DidomiEventType.VIEW_SHOWN);
            }
        };
    }

    public static void init(String apiKey, String noticeId, DidomiEventListener listener) {
        Didomi didomi = Didomi.getInstance();

        // The listener is attached before initialize so that the ready or error event from
        // initialization reaches it; each call to init adds another listener.
        didomi.addEventListener(createListener(listener));

        try {
            // Only the API key and notice id are set; every other parameter is null or false.
            didomi.initialize(
                    UnityPlayer.currentActivity.getApplication(),
                    new DidomiInitializeParameters(apiKey, null, null, null, false, null, noticeId, null, false)
            );
        } catch (Exception e) {
            DidomiEvents.sendEvent(listener, DidomiEventType.INITIALIZED, "error", e.toString());
        }
    }

    public static boolean shouldConsentBeCollected() {
        try {
            return Didomi.getInstance().shouldConsentBeCollected();
        } catch (DidomiNotReadyException e) {
            // Before the SDK is ready, this throws an unchecked RuntimeException that wraps
            // DidomiNotReadyException.
            throw new RuntimeException(e);
        }
    }

    public static void showNotice() {
        // The result callback is registered under the same request code used to start the
        // activity, and it is registered before the activity starts.
        MainActivity.current().listenToActivityResult(1145652303, (resultCode, data) -> {
            // DidomiActivity sets RESULT_OK only on a consent change, so a back press, a
            // recreation or a not-ready SDK ends here and records disagreement with everything.
            if(resultCode == Activity.RESULT_CANCELED) {
                try {
                    Didomi.getInstance().setUserDisagreeToAll();
                } catch (DidomiNotReadyException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        MainActivity.current().startActivityForResult(new Intent(UnityPlayer.currentActivity, DidomiActivity.class), 1145652303);
    }
}
