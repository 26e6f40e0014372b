package com.valtavik.utils;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The messages the game received, "object.method(message)", as the UnityPlayer stand-in logs them. */
public final class GameMessages {
    /**
     * Returns a new list on each call, in the order the messages were logged.
     */
    public static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            messages.add(item.msg);
        return messages;
    }
}
