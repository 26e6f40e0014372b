/*
 * Sends an error and its stack trace to Android's log under a tag.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.util.Log;

/**
 * The SDK's log.
 */
final class Logger {
    static void logException(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
