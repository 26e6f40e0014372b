/*
 * Exposes a message provider to other processes by binding each operation to a broadcast key made
 * of the social id, a colon and a ServiceMessageProvider action name. ServiceMessageProvider
 * builds the same key when it calls across. The thread list, a single thread and the unread count
 * are request/reply, so their results go back through the supplied reply listener as JSON or plain
 * text. Sending, opening and marking as read are one-way. Finally the provider is announced to the
 * providers registry so that the other side can create a matching ServiceMessageProvider.
 */
package com.valtavik.api.message;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valtavik.api.CasinoListener;
import com.valtavik.api.JsonizableArrays;
import com.valtavik.api.ProcessBroadcastReceiver;
import com.valtavik.api.data.MessageThreadId;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.message.data.Message;
import com.valtavik.api.message.data.MessageThread;
import com.valtavik.api.provider.ProviderInfo;
import com.valtavik.api.provider.ProvidersManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CasinoServiceMessageManager {
    public static void registerProvider(@NonNull Context context, @NonNull CasinoMessageProvider provider) {
        String socialId = provider.getSocialId();
        // For a social id of "abc", the thread-list key becomes
        // "abc:ServiceMessageProvider.getThreads".
        String prefix = socialId + ":";

        ProcessBroadcastReceiver.registerResponse(
                context,
                prefix + ServiceMessageProvider.MESSAGE_THREAD_LIST,
                (value, dataListener) ->
                        provider.getThreads(new CasinoListener<List<MessageThread>>() {
                            @Override
                            public void cancel() {
                                dataListener.cancel();
                            }

                            @Override
                            public void fail(String reason) {
                                dataListener.fail(reason);
                            }

                            @Override
                            public void success(List<MessageThread> value) {
                                // The list goes back as the text of a JSON array.
                                dataListener.success(JsonizableArrays.toJsonArray(value).toString());
                            }
                        }));

        ProcessBroadcastReceiver.registerResponse(
                context,
                prefix + ServiceMessageProvider.MESSAGE_THREAD,
                (value, dataListener) -> {
                    try {
                        // The request payload is the JSON of a MessageThreadId; if it fails to
                        // parse, only the stack trace is printed and the provider is not called.
                        provider.getThread(MessageThreadId.parse(new JSONObject(value)), new CasinoListener<MessageThread>() {
                            @Override
                            public void cancel() {
                                dataListener.cancel();
                            }

                            @Override
                            public void fail(String reason) {
                                dataListener.fail(reason);
                            }

                            @Override
                            public void success(MessageThread value) {
                                dataListener.success(value.toJson().toString());
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        );


        // One-way: the payload must be a JSON object with PLAYER_ID and MESSAGE_THREAD_ID objects
        // and a TEXT string, and any missing key skips the send.
        ProcessBroadcastReceiver.register(prefix + ServiceMessageProvider.MESSAGE_THREAD_SEND_MESSAGE, value -> {
            try {
                JSONObject data = new JSONObject(value);

                provider.sendMessage(PlayerId.parse(data.getJSONObject("PLAYER_ID")), MessageThreadId.parse(data.getJSONObject("MESSAGE_THREAD_ID")), data.getString("TEXT"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        ProcessBroadcastReceiver.registerResponse(
                context,
                prefix + ServiceMessageProvider.MESSAGES_UNREAD,
                (value, dataListener) -> provider.getUnreadCount(new CasinoListener<Integer>() {
                    @Override
                    public void cancel() {
                        dataListener.cancel();
                    }

                    @Override
                    public void fail(String reason) {
                        dataListener.fail(reason);
                    }

                    @Override
                    public void success(Integer value) {
                        // A null count is reported as "0", so a successful reply is never the text
                        // null.
                        dataListener.success(value != null ? Integer.toString(value) : "0");
                    }
                })
        );

        ProcessBroadcastReceiver.register(prefix + ServiceMessageProvider.MESSAGE_OPEN, value -> {
            try {
                // The payload is a Message in JSON form.
                provider.openMessage(Message.parse(new JSONObject(value)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        ProcessBroadcastReceiver.register(prefix + ServiceMessageProvider.MESSAGE_THREAD_MARK_AS_READ, value -> {
            try {
                provider.markAsRead(MessageThreadId.parse(new JSONObject(value)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Hands the provider the same prefix; ServiceMessageProvider.registerListeners listens for
        // incoming messages on that prefix plus MESSAGE_RECEIVED.
        provider.registerMessageListener(new SocialMessageListener(prefix));
        // Sent last, after every handler above is bound. The receiving ProvidersManager builds the
        // named class by reflection, passing the social id as its only argument.
        ProvidersManager.registerExternal(context, new ProviderInfo(socialId, "AndroidMessageProvider", ServiceMessageProvider.class));
    }
}
