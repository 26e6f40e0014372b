/*
 * Holds one conversation: its thread id, participants, messages and unread count. It converts to
 * and from a JSON object with the keys MESSAGE_THREAD_ID, PLAYERS, MESSAGES and UNREAD, so parse
 * can read back what toJson writes.
 */
package com.valtavik.api.message.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.api.Jsonizable;
import com.valtavik.api.JsonizableArrays;
import com.valtavik.api.data.MessageThreadId;
import com.valtavik.api.data.PlayerInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageThread implements Jsonizable {
    private final MessageThreadId threadId;
    private final List<PlayerInfo> players;
    private final List<Message> messages;

    private int unread = 0;

    public MessageThread(MessageThreadId threadId, List<PlayerInfo> players, List<Message> messages, int unread) {
        this.threadId = threadId;
        // The lists are kept by reference and the getters return them, so changes a caller makes
        // show up in this thread and in later toJson output.
        this.players = players;
        this.messages = messages;
        this.unread = unread;
    }

    @Nullable
    public static MessageThread parse(JSONObject JSONData) {
        try {
            return new MessageThread(
                    MessageThreadId.parse(JSONData.getJSONObject("MESSAGE_THREAD_ID")),
                    PlayerInfo.parseAll(JSONData.getJSONArray("PLAYERS")),
                    Message.parseAll(JSONData.getJSONArray("MESSAGES")),
                    JSONData.getInt("UNREAD")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<Message> getMessageList() {
        return messages;
    }

    public MessageThreadId getMessageThreadId() {
        return threadId;
    }

    public List<PlayerInfo> getPlayerInfoList() {
        return players;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int count) {
        unread = count;
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        JSONObject JSONData = new JSONObject();
        try {
            JSONData.put("MESSAGE_THREAD_ID", threadId.toJson());
            JSONData.put("PLAYERS", JsonizableArrays.toJsonArray(players));
            JSONData.put("MESSAGES", JsonizableArrays.toJsonArray(messages));
            JSONData.put("UNREAD", unread);
        } catch (JSONException e) {
            // On a put failure, the object is returned holding only the keys written so far.
            e.printStackTrace();
        }
        return JSONData;
    }
}
