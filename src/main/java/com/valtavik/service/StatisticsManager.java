package com.valtavik.service;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.valtavik.utils.PlayerPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps push statistics for the game: each push's statistics are appended to the JSON array in
 * Unity's PlayerPrefs key PUSH_STATISTICS (URI-encoded, as REMOTE_CONFIG_1 is).
 */
public class StatisticsManager {
    public static final String PUSH_STATISTICS = "PUSH_STATISTICS";

    /**
     * synchronized so that two pushes logged at once can't both read the old array and lose an
     * entry. It only orders callers within this process.
     */
    public static synchronized void LogPush(@NonNull Context context, Map<String, String> stats) {
        JSONArray entries;
        try {
            // Decoded twice: PlayerPrefs undoes its URL encoding, and Uri.decode undoes the extra
            // encoding added below. Unreadable JSON starts a new array, which drops the old
            // entries.
            entries = new JSONArray(Uri.decode(PlayerPrefs.getString(context, PUSH_STATISTICS, "[]")));
        } catch (JSONException e) {
            entries = new JSONArray();
        }
        entries.put(new JSONObject(stats));
        PlayerPrefs.putString(context, PUSH_STATISTICS, Uri.encode(entries.toString()));
    }
}
