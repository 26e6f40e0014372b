/*
 * Serialises one message of a thread for the other process, nesting the thread id and the sender
 * id as their own JSON objects. It rebuilds single messages or whole lists from JSON. parse reads
 * back the keys that toJson writes and delegates the nested objects to MessageThreadId.parse and
 * PlayerId.parse. Only the text has a getter; the ids leave the object only through toJson.
 */
package com.valtavik.api.message.data;

import androidx.annotation.NonNull;

import com.valtavik.api.Jsonizable;
import com.valtavik.api.data.MessageThreadId;
import com.valtavik.api.data.PlayerId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a thread: its thread, its sender and its text, serialised with the keys
 * MESSAGE_THREAD_ID, PLAYER_ID and TEXT.
 */
public class Message implements Jsonizable {
    private final MessageThreadId threadId;
    private final PlayerId playerId;
    private final String text;

    public Message(@NonNull MessageThreadId threadId, @NonNull PlayerId playerId, String text) {
        this.threadId = threadId;
        this.playerId = playerId;
        this.text = text;
    }

    /**
     * Throws JSONException when any key is missing.
     */
    @NonNull
    public static Message parse(JSONObject JSONData) throws JSONException {
        // Every part is read with a throwing getter, so a message is never built with a part left
        // null.
        return new Message(
                MessageThreadId.parse(JSONData.getJSONObject("MESSAGE_THREAD_ID")),
                PlayerId.parse(JSONData.getJSONObject("PLAYER_ID")),
                JSONData.getString("TEXT")
        );
    }

    @NonNull
    public static List<Message> parseAll(JSONArray JSONData) throws JSONException {
        List<Message> messages = new ArrayList<>();
        // An element that is not an object, or any malformed message, aborts the whole list; an
        // empty array yields an empty list.
        for (int i = 0; i < JSONData.length(); i++) {
            messages.add(parse(JSONData.getJSONObject(i)));
        }
        return messages;
    }

    public String getText() {
        return text;
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        JSONObject JSONData = new JSONObject();
        try {
            JSONData.put("MESSAGE_THREAD_ID", threadId.toJson());
            JSONData.put("PLAYER_ID", playerId.toJson());
            // A null text leaves TEXT out, so such a message cannot be parsed back.
            JSONData.put("TEXT", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONData;
    }
}
