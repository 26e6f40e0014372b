// Stand-in for the Play Install Referrer library's client (com.android.installreferrer:installreferrer), whose Play Store
// service is missing here. It connects only when the Play Store app is installed and enabled, and then answers the
// referrer the store holds: statics that only tests set, empty by default.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static final String PLAY_STORE = "com.android.vending";

    /** The referrer the store recorded for this app's install. Set by tests. */
    public static String installReferrer;
    public static long referrerClickTimestampSeconds;
    public static long installBeginTimestampSeconds;
    public static boolean googlePlayInstantParam;

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Answers on the main thread, as a bound service would. */
    public void startConnection(InstallReferrerStateListener listener) {
        boolean storeReady;
        try {
            storeReady = context.getPackageManager().getApplicationInfo(PLAY_STORE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            storeReady = false;
        }
        connected = storeReady;
        // Never FEATURE_NOT_SUPPORTED here, which the library reports for a store too old to
        // answer.
        int response = storeReady ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(response));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected)
            throw new IllegalStateException("getInstallReferrer needs a finished startConnection");
        return new ReferrerDetails(installReferrer, referrerClickTimestampSeconds, installBeginTimestampSeconds,
                googlePlayInstantParam);
    }

    public void endConnection() {
        // Here onInstallReferrerServiceDisconnected is never called.
        connected = false;
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
