package com.valtavik.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The service in the game's (casino) process. Its static send aims at it from the external
 * process; it also takes the answers to requests made with ExternalProcessBroadcastReceiver.
 */
public class CasinoProcessBroadcastReceiver extends ProcessBroadcastReceiver {
    /**
     * ExternalProcessBroadcastReceiver.request sends this as the reply action, so answers to its
     * requests arrive here.
     */
    public final static String ACTION = "com.valtavik.api.CASINO_PROCESS";

    public CasinoProcessBroadcastReceiver() {
        super("CasinoProcessBroadcastReceiver");
    }

    @NonNull
    @Override
    protected String getAction() {
        return ACTION;
    }

    /**
     * One-way: no answer comes back.
     */
    public static void send(@NonNull Context context, @NonNull String type, @Nullable String data) {
        send(context, ACTION, type, data);
    }
}
