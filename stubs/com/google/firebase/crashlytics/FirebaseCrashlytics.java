// Stand-in for Firebase Crashlytics' client as this app's build has it (recordFatalException,
// logWithTimeUnchecked and setBeforeUnhandledCallback are not in the public API). Firebase's servers
// are out of reach: each report it would send is written to Android's log under the tag
// "FirebaseCrashlytics" (exceptions with their throwable), and only while collection is enabled.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled;
    private boolean handlerInstalled;
    private BeforeSendUnhandledExceptionCallback beforeUnhandledCallback;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /** Enabling also catches unhandled exceptions, reports them as fatal, then passes them on. */
    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
                BeforeSendUnhandledExceptionCallback callback = beforeUnhandledCallback;
                if (collectionEnabled && callback != null)
                    callback.onBeforeSend(exception);
                send("unhandled", exception);
                if (previous != null)
                    previous.uncaughtException(thread, exception);
            });
        }
    }

    public void setBeforeUnhandledCallback(BeforeSendUnhandledExceptionCallback callback) {
        beforeUnhandledCallback = callback;
    }

    public void recordException(Throwable exception) {
        send("non-fatal", exception);
    }

    public void recordFatalException(Throwable exception) {
        send("fatal", exception);
    }

    public void logWithTimeUnchecked(long time, String message) {
        if (collectionEnabled)
            Log.i(TAG, "log " + time + " " + message);
    }

    public void setUserId(String userId) {
        if (collectionEnabled)
            Log.i(TAG, "user " + userId);
    }

    /**
     * Reports made while collection is off are dropped here; Crashlytics keeps them on the device
     * to send later.
     */
    private void send(String kind, Throwable exception) {
        if (collectionEnabled)
            Log.i(TAG, kind + " " + exception, exception);
    }
}
