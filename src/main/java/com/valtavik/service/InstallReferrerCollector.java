/*
 * Fetches Play install referrer details once and hands them to a Listener. Each getInfo call
 * builds a new client for Unity's current activity and connects. When setup finishes, an OK result
 * reads the referrer and reports it through onSuccess, while failures are reported through onFail
 * with an ErrorCode value. A null callback is allowed and simply receives nothing.
 */
package com.valtavik.service;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

public class InstallReferrerCollector {
  public static void getInfo(Listener callback) {
    final InstallReferrerClient client = InstallReferrerClient.newBuilder(UnityPlayer.currentActivity).build();
    client.startConnection(new InstallReferrerStateListener() {
      @Override
      public void onInstallReferrerServiceDisconnected() {
        // Fires if the service connection drops and reports code 1.
        if (callback != null) callback.onFail(ErrorCode.DISCONNECTED.getCode());
      }

      @Override
      public void onInstallReferrerSetupFinished(int responseCode) {
        // Response codes other than the three below reach no callback, though the connection is
        // still ended.
        switch (responseCode) {
        case InstallReferrerClient.InstallReferrerResponse.OK:
          // Connection established.
          try {
            ReferrerDetails response = client.getInstallReferrer();
            if (callback != null) callback.onSuccess(response.getInstallReferrer()
                                                         , response.getReferrerClickTimestampSeconds()
                                                         , response.getInstallBeginTimestampSeconds()
                                                         , response.getGooglePlayInstantParam());
          } catch (RemoteException e) {
            Log.e("[InstallReferrerCollector] Exception: " + e);
            if (callback != null) callback.onFail(ErrorCode.EXCEPTION.getCode());
          }
          break;
        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
          // API not available on the current Play Store app.
          if (callback != null) callback.onFail(ErrorCode.FEATURE_NOT_SUPPORTED.getCode());
          break;
        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
          // Connection could not be established.
          if (callback != null) callback.onFail(ErrorCode.SERVICE_UNAVAILABLE.getCode());
          break;
        }
        // Ends the connection after every setup result, including failures, so the client is not
        // reused.
        client.endConnection();
      }
    });
  }

  public interface Listener {
    void onSuccess(String referrerUrl, long referrerClickTimestampSeconds, long installBeginTimestampSeconds, boolean googlePlayInstant);

    void onFail(int errorCode);
  }

  private enum ErrorCode {
    /**
     * These integer codes are what Listener.onFail receives: 0 for a RemoteException while
     * reading, 1 for a disconnect, 2 and 3 for the matching setup responses.
     */
    EXCEPTION(0), DISCONNECTED(1), FEATURE_NOT_SUPPORTED(2), SERVICE_UNAVAILABLE(3);

    private int code;

    ErrorCode(int code) {
      this.code = code;
    }

    int getCode() {
      return code;
    }
  }
}
