/*
 * Calls a message provider in another process by sending broadcasts keyed by the social id, a
 * colon and one of the action names below. CasinoServiceMessageManager registers its handlers
 * under keys of the same form. Reads (the thread list, one thread, the unread count) are requests
 * whose reply goes to a DataListener, while writes (send, open, mark as read) are fire-and-forget
 * sends. Every call goes through the current main activity.
 */
package com.valtavik.api.message;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.DataListener;
import com.valtavik.api.DataReceiver;
import com.valtavik.api.ExternalProcessBroadcastReceiver;
import com.valtavik.api.ProcessBroadcastReceiver;

public class ServiceMessageProvider implements MessageProvider {
    public static final String MESSAGE_THREAD_LIST = "ServiceMessageProvider.getThreads";
    public static final String MESSAGE_THREAD = "ServiceMessageProvider.getThread";
    public static final String MESSAGE_THREAD_SEND_MESSAGE = "ServiceMessageProvider.sendMessage";
    public static final String MESSAGE_THREAD_MARK_AS_READ = "ServiceMessageProvider.markAsRead";
    public static final String MESSAGES_UNREAD = "ServiceMessageProvider.unread";
    public static final String MESSAGE_OPEN = "ServiceMessageProvider.openMessage";
    public static final String MESSAGE_RECEIVED = "ServiceMessageProvider.message";

    final String socialId;

    /**
     * This public one-String constructor is the signature ProvidersManager looks up when it builds
     * the class by reflection.
     */
    public ServiceMessageProvider(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @NonNull
    private String withSocialId(@NonNull String action) {
        return getSocialId() + ":" + action;
    }

    public String getSocialId() {
        return socialId;
    }

    /**
     * The value is passed through unchanged; the responder parses it as MessageThreadId JSON.
     */
    public void getThread(String value, DataListener dataListener) {
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), withSocialId(MESSAGE_THREAD), value, dataListener);
    }

    public void getThreads(DataListener dataListener) {
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), withSocialId(MESSAGE_THREAD_LIST), null, dataListener);
    }

    public void getUnreadCount(DataListener dataListener) {
        ExternalProcessBroadcastReceiver.request(MainActivity.current(), withSocialId(MESSAGES_UNREAD), null, dataListener);
    }

    public void markAsRead(String value) {
        ExternalProcessBroadcastReceiver.send(MainActivity.current(), withSocialId(MESSAGE_THREAD_MARK_AS_READ), value);
    }

    public void openMessage(String value) {
        ExternalProcessBroadcastReceiver.send(MainActivity.current(), withSocialId(MESSAGE_OPEN), value);
    }

    /**
     * Listens locally under the prefixed MESSAGE_RECEIVED key, and the DataReceiver gets each
     * payload.
     */
    public void registerListeners(DataReceiver listener) {
        ProcessBroadcastReceiver.register(withSocialId(MESSAGE_RECEIVED), listener);
    }

    public void sendMessage(String value) {
        ExternalProcessBroadcastReceiver.send(MainActivity.current(), withSocialId(MESSAGE_THREAD_SEND_MESSAGE), value);
    }
}
