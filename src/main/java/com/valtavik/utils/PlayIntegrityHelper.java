/*
 * Requests a Play Integrity token for a nonce supplied by the caller, using the current main
 * activity's application context, and hands the token or a failure reason to a listener. The cloud
 * project number is read from an external string resource; if it is missing or not a number, the
 * request is still sent without it. Results arrive asynchronously through the returned task, and a
 * null listener simply gets nothing.
 */
package com.valtavik.utils;

import android.app.Activity;

import com.valtavik.activities.MainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

public class PlayIntegrityHelper {

    public static void attest(String nonce, Listener listener) {
        Activity activity = MainActivity.current();
        IntegrityManager integrityManager = IntegrityManagerFactory.create(activity.getApplicationContext());
        IntegrityTokenRequest.Builder requestBuilder = IntegrityTokenRequest.builder();
        requestBuilder.setNonce(nonce);

        String projectNumber = ExternalResources.getString("gcm_defaultSenderId");
        if (projectNumber != null) {
            try {
                // A value that is not a plain decimal long throws here and is only logged, leaving
                // the project number unset.
                requestBuilder.setCloudProjectNumber(Long.parseLong(projectNumber));
            } catch (NumberFormatException e) {
                Log.e("[PlayIntegrityHelper] Can't parse project number: " + e.getMessage());
            }
        } else {
            Log.e("[PlayIntegrityHelper] There's no project number");
        }

        // The listeners are registered with the activity, so the Tasks API removes them when that
        // activity stops and no result is delivered after that.
        integrityManager.requestIntegrityToken(requestBuilder.build()).addOnSuccessListener(activity, response -> {
            if (listener != null) {
                listener.onSucceed(response.token());
            }
        }).addOnFailureListener(activity, exception -> {
            // Play API errors get their status code put in the message so callers can tell them
            // apart; other exceptions pass only their message, which may be null.
            if (exception instanceof ApiException) {
                if (listener != null) {
                    listener.onFailed("Google Play API error [" + ((ApiException)exception).getStatusCode() + "] " + exception.getMessage());
                }
            } else {
                if (listener != null) {
                    listener.onFailed(exception.getMessage());
                }
            }
        });
    }

    public interface Listener {
        void onSucceed(String token);
        void onFailed(String reason);
    }
}
