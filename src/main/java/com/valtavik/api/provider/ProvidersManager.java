/*
 * Keeps a registry of named provider objects and hands each one to a listener once a listener is
 * set. Registrations can come from this process through register, or from another process:
 * registerExternal broadcasts a ProviderInfo, and the receiver set up by prepare builds the named
 * class by reflection and registers it.
 */
package com.valtavik.api.provider;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valtavik.api.CasinoProcessBroadcastReceiver;
import com.valtavik.api.ProcessBroadcastReceiver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ProvidersManager {
    private static ProvidersListener listener;
    /**
     * Every registration is kept, even after a listener exists, so initialize can replay the full
     * list.
     */
    private static final List<Pair<String, Object>> pendingProviders = new ArrayList<>();

    public static void initialize(ProvidersListener listener) {
        ProvidersManager.listener = listener;
        // Replays each provider registered before this call; later ones reach the listener
        // directly from register.
        for (Pair<String, Object> provider : pendingProviders) {
            ProvidersManager.listener.register(provider.first, provider.second);
        }
    }

    public static void prepare() {
        ProcessBroadcastReceiver.register("ProvidersManager.register", value -> {
            ProviderInfo info = ProviderInfo.parse(value);

            if (info != null) {
                try {
                    // The class must have a public constructor taking one String, which receives
                    // the social id; otherwise the exception is logged and nothing is registered.
                    Object provider = Class.forName(info.getProviderName()).getConstructor(
                            String.class
                    ).newInstance(
                            info.getSocialId()
                    );

                    ProvidersManager.register(info.getWrapperName(), provider);
                } catch (IllegalAccessException | InstantiationException | ClassNotFoundException |
                         NoSuchMethodException | InvocationTargetException e) {
                    e.printStackTrace();

                    Log.e("Unity", "Error registering provider with data: " + value + " and exception: " + e);
                }
            } else {
                Log.e("Unity", "Error registering provider with data: " + value);
            }
        });
    }

    public static void register(String name, Object provider) {
        pendingProviders.add(new Pair<>(name, provider));

        if (listener != null) {
            listener.register(name, provider);
        }
    }

    public static void registerExternal(@NonNull Context context, @NonNull ProviderInfo providerInfo) {
        CasinoProcessBroadcastReceiver.send(context, "ProvidersManager.register", providerInfo.toJson());
    }
}
