/*
 * Calling side of the friends types: each method sends a request or event through
 * ExternalProcessBroadcastReceiver, using the activity MainActivity.current returns. Action names
 * are built from the social id to match the types CasinoServiceFriendsManager registers. Replies
 * reach the given DataListener as strings.
 */
package com.valtavik.api.friends;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.DataListener;
import com.valtavik.api.ExternalProcessBroadcastReceiver;
import com.valtavik.api.data.PlayerId;
import com.valtavik.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFriendsProvider implements FriendsProvider {

    final String socialId;

    public ServiceFriendsProvider(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @NonNull
    private String actionName(@NonNull String key) {
        // For social id abc and key ServiceFriendsProvider.invite this gives
        // abc:ServiceFriendsProvider.invite.
        return getSocialId() + ":" + key;
    }


    public void findBuddy(String playerData, DataListener listener) {
        ExternalProcessBroadcastReceiver.request(
                MainActivity.current(),
                actionName("ServiceFriendsProvider.buddy"),
                playerData,
                listener
        );
    }

    public void getFriends(DataListener listener) {
        ExternalProcessBroadcastReceiver.request(
                MainActivity.current(),
                actionName("ServiceFriendsProvider.friends"),
                null,
                listener
        );
    }

    public String getSocialId() {
        return socialId;
    }

    public void inviteToTable(String playerInfo, String link) {
        try {
            // The player string is parsed and serialized again, so only what PlayerId keeps is
            // sent; a null id leaves PLAYER_ID out, as JSONObject.put with null removes the key.
            PlayerId id = PlayerId.parse(new JSONObject(playerInfo));
            ExternalProcessBroadcastReceiver.send(MainActivity.current(),
                    actionName("ServiceFriendsProvider.invite"),
                    new JSONObject()
                            .put("PLAYER_ID", id != null ? id.toJson() : null)
                            .put("URL", link)
                            .toString()
            );
        } catch (JSONException e) {
            // A player string that cannot be parsed is logged, and nothing is sent.
            e.printStackTrace();
            Log.e("Can't invite friend: " + e.getMessage());
        }
    }
}
