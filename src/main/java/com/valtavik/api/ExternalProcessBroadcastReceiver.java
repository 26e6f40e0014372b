package com.valtavik.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The service in the external process (declared with a process of its own). Its static calls aim
 * at it from the casino process; answers come back to CasinoProcessBroadcastReceiver.
 */
public class ExternalProcessBroadcastReceiver extends ProcessBroadcastReceiver {
    public final static String ACTION = "com.valtavik.api.EXTERNAL_PROCESS";

    public ExternalProcessBroadcastReceiver() {
        super("ExternalProcessBroadcastReceiver");
    }

    @NonNull
    @Override
    protected String getAction() {
        return ACTION;
    }

    public static void request(@NonNull Context context, @NonNull String type, @Nullable String data, DataListener listener) {
        // The reply action names the casino receiver, so the answer reaches the casino process
        // rather than coming back here.
        request(context, ACTION, CasinoProcessBroadcastReceiver.ACTION, type, data, listener);
    }

    /**
     * One-way send to the external process; nothing answers it.
     */
    public static void send(@NonNull Context context, @NonNull String type, @Nullable String data) {
        send(context, ACTION, type, data);
    }
}
