// Stand-in for Firebase Cloud Messaging's client (firebase-messaging): the registration token that
// Firebase's servers issue, which this machine cannot reach.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public class FirebaseMessaging {
    /** The token Firebase's server would issue to this install; only a test sets it. */
    public static String issuedToken;

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Completes with the issued token, or fails as the client does when no server answers. */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        String token = issuedToken;
        if (token != null)
            source.setResult(token);
        else
            source.setException(new IOException("SERVICE_NOT_AVAILABLE"));
        return source.getTask();
    }
}
