package com.valtavik.api.message;

import com.valtavik.api.CasinoListener;
import com.valtavik.api.data.MessageThreadId;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.message.data.Message;
import com.valtavik.api.message.data.MessageThread;

import java.util.List;

/**
 * The service side's messages of one social network, handed to
 * CasinoServiceMessageManager.registerProvider. Messages it receives go to the casino process
 * under the listener's prefix followed by ServiceMessageProvider.MESSAGE_RECEIVED.
 */
public interface CasinoMessageProvider {
    String getSocialId();

    void getThreads(CasinoListener<List<MessageThread>> listener);

    void getThread(MessageThreadId id, CasinoListener<MessageThread> listener);

    /**
     * No callback, so the caller cannot tell whether the message was sent.
     */
    void sendMessage(PlayerId playerId, MessageThreadId threadId, String text);

    void getUnreadCount(CasinoListener<Integer> listener);

    void openMessage(Message message);

    void markAsRead(MessageThreadId id);

    /**
     * Incoming messages reach the casino process through this listener.
     */
    void registerMessageListener(SocialMessageListener listener);
}
