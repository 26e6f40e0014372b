/*
 * Reports crashes and non-fatal errors to Firebase Crashlytics through a single shared client held
 * in a static field. init must run first, because until it assigns the client, logException,
 * logWithTime and setUserId return without doing anything. logException rebuilds a stack trace
 * from parallel arrays supplied by the caller and wraps it in LoggedException, so the recorded
 * frames are the caller's rather than Java's. crash starts a background task that throws, which
 * tests a crash report end to end.
 */
package com.valtavik.firebase;

import android.os.AsyncTask;
import android.view.KeyCharacterMap;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.BeforeSendUnhandledExceptionCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsService
{
    /**
     * Null until init runs, and every reporting method checks it before use.
     */
    private static FirebaseCrashlytics crashlytics;

    public static void crash()
    {
        new CrashTask().execute();
    }

    public static void init(BeforeSendUnhandledExceptionCallback beforeSendCallback)
    {
        crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.setBeforeUnhandledCallback(beforeSendCallback);
    }

    public static void logException(String message, String name, String[] classNames, String[] methodNames, String[] fileNames, int[] lineNumbers, boolean fatal)
    {
        if(crashlytics == null) {
            return;
        }

        // Only as many frames as the shortest array are built. With three class names, three
        // method names, two file names and three line numbers, two frames result and the third
        // entries are dropped.
        StackTraceElement[] elements = new StackTraceElement[Math.min(Math.min(classNames.length, methodNames.length), Math.min(fileNames.length, lineNumbers.length))];
        for(int i = 0; i < elements.length; ++i) {
            elements[i] = new StackTraceElement(classNames[i], methodNames[i], fileNames[i], lineNumbers[i]);
        }

        LoggedException exception = new LoggedException(message, name, elements);
        if(fatal) {
            crashlytics.recordFatalException(exception);
        } else {
            crashlytics.recordException(exception);
        }
    }

    public static void logWithTime(long time, String message)
    {
        if(crashlytics != null) {
            crashlytics.logWithTimeUnchecked(time, message);
        }
    }

    public static void setUserId(String userId)
    {
        if(crashlytics != null) {
            crashlytics.setUserId(userId);
        }
    }

    public static class LoggedException extends Exception
    {
        private final StackTraceElement[] stackTrace;

        public LoggedException(String message, String className, StackTraceElement[] stackTrace)
        {
            super(message + ": " + className);
            this.stackTrace = stackTrace;
        }

        @NonNull
        @Override
        public StackTraceElement[] getStackTrace() {
            return stackTrace;
        }
    }

    private static class CrashTask extends AsyncTask<Void, Void, Void>
    {
        protected Void throwTestException(Void... voids)
        {
            // The exception is unchecked, so it escapes doInBackground on the task's worker
            // thread.
            throw new KeyCharacterMap.UnavailableException("Test exception.");
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            return throwTestException(voids);
        }
    }
}
