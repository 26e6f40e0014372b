// Stand-in for the app's Crashlytics build's hook (not in the public Firebase Crashlytics API):
// called with an unhandled exception just before its crash report is sent.
package com.google.firebase.crashlytics;

public interface BeforeSendUnhandledExceptionCallback {
    void onBeforeSend(Throwable exception);
}
