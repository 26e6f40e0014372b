/*
 * Wires a provider's minimize call to the one-way event type ServiceLoginProvider.minimize,
 * ignoring the event's data.
 */
package com.valtavik.api.appLifecycle;

import com.valtavik.api.ProcessBroadcastReceiver;

public class CasinoServiceAppLifecycleManager {

    public static void setMinimizeProvider(CasinoServiceAppLifecycleProvider provider) {
        ProcessBroadcastReceiver.register("ServiceLoginProvider.minimize", (data) -> provider.minimize());
    }
}
