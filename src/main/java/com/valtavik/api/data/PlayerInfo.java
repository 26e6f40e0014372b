/*
 * Carries a player's id and name across the process boundary as nested JSON, with the id as its
 * own object under PLAYER_ID. It also turns JSON arrays back into lists of players. parse reads
 * the keys that toJson writes and relies on PlayerId.parse for the inner object.
 */
package com.valtavik.api.data;

import androidx.annotation.NonNull;

import com.valtavik.api.Jsonizable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's id and name, serialised with the keys PLAYER_ID and NAME.
 */
public class PlayerInfo implements Jsonizable {
    private final PlayerId playerId;
    private final String name;

    public PlayerInfo(@NonNull PlayerId playerId, String name) {
        this.playerId = playerId;
        this.name = name;
    }

    /**
     * Throws JSONException when PLAYER_ID or NAME is missing.
     */
    @NonNull
    public static PlayerInfo parse(JSONObject JSONData) throws JSONException {
        return new PlayerInfo(PlayerId.parse(JSONData.getJSONObject("PLAYER_ID")), JSONData.getString("NAME"));
    }

    @NonNull
    public static List<PlayerInfo> parseAll(JSONArray JSONData) throws JSONException {
        List<PlayerInfo> players = new ArrayList<>();
        // The first bad element aborts the loop with its JSONException, so the caller never gets a
        // partial list; an empty array gives an empty list.
        for (int i = 0; i < JSONData.length(); i++) {
            players.add(parse(JSONData.getJSONObject(i)));
        }
        return players;
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        JSONObject JSONData = new JSONObject();
        try {
            JSONData.put("PLAYER_ID", playerId.toJson());
            // A null name leaves NAME out, which parse would then reject.
            JSONData.put("NAME", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONData;
    }
}
