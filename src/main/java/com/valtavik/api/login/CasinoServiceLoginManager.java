/*
 * Answers login requests arriving under ServiceLoginProvider's login key by calling the supplied
 * provider. It then forwards the provider's cancel, failure or success to the requesting side, and
 * a success value is sent on in its JSON form.
 */
package com.valtavik.api.login;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valtavik.api.ProcessBroadcastReceiver;

public class CasinoServiceLoginManager {
    public static void setLoginAuthDataProvider(@NonNull Context context, CasinoServiceLoginProvider provider) {
        ProcessBroadcastReceiver.registerResponse(context, ServiceLoginProvider.SERVICE_LOGIN_PROVIDER_LOGIN, (data, dataListener) -> {
            // A null reply channel reaches the provider as a null listener, so the provider must
            // accept null.
            provider.login(dataListener != null ? new LoginListener<DgvgLoginData>() {
                @Override
                public void cancel() {
                    dataListener.cancel();
                }

                @Override
                public void fail(String reason) {
                    dataListener.fail(reason);
                }

                @Override
                public void success(DgvgLoginData value) {
                    dataListener.success(value.toJson());
                }
            } : null);
        });
    }
}
