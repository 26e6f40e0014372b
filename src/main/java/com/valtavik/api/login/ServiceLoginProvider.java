/*
 * Starts a login by sending a request with no payload under SERVICE_LOGIN_PROVIDER_LOGIN through
 * the current main activity; the reply reaches the given DataListener.
 */
package com.valtavik.api.login;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.DataListener;
import com.valtavik.api.ExternalProcessBroadcastReceiver;

public class ServiceLoginProvider implements LoginProvider {
    /**
     * Must match the key that CasinoServiceLoginManager registers its responder under.
     */
    public static final String SERVICE_LOGIN_PROVIDER_LOGIN = "ServiceLoginProvider.login";

    public boolean isSupported() {
        return true;
    }

    public void login(DataListener listener) {
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), SERVICE_LOGIN_PROVIDER_LOGIN, null, listener);
    }
}
