/*
 * Exposes a CasinoFriendsProvider to other services through ProcessBroadcastReceiver, under types
 * prefixed with the provider's social id and a colon. Two request types, friends and buddy, turn
 * the provider's CasinoListener results into JSON strings for the reply, while invite is a one-way
 * event. Finally the provider is listed with ProvidersManager as an external provider backed by
 * ServiceFriendsProvider, whose calls build the same type names.
 */
package com.valtavik.api.friends;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valtavik.api.CasinoListener;
import com.valtavik.api.JsonizableArrays;
import com.valtavik.api.ProcessBroadcastReceiver;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.data.PlayerInfo;
import com.valtavik.api.provider.ProviderInfo;
import com.valtavik.api.provider.ProvidersManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CasinoServiceFriendsManager {

    public static void registerProvider(@NonNull Context context, @NonNull CasinoFriendsProvider instance) {
        String socialId = instance.getSocialId();
        // The prefix keeps the types of different social ids apart, e.g. social id abc gives
        // abc:ServiceFriendsProvider.friends.
        String prefix = socialId + ":";
        ProcessBroadcastReceiver.registerResponse(context, prefix + "ServiceFriendsProvider.friends", (data, listener) -> {
            // The request data is unused; the friend list is returned as a JSON array string.
            instance.getFriends(new CasinoListener<List<PlayerInfo>>() {
                public void fail(String reason) {
                    listener.fail(reason);
                }

                public void cancel() {
                    listener.cancel();
                }

                public void success(List<PlayerInfo> result) {
                    listener.success(JsonizableArrays.toJsonArray(result).toString());
                }
            });
        });

        ProcessBroadcastReceiver.registerResponse(context, prefix + "ServiceFriendsProvider.buddy", (data, listener) -> {
            PlayerId id;
            try {
                // A payload that is not a JSON object gets a failure reply and never reaches the
                // provider.
                id = PlayerId.parse(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Unity", "[Native] Can't get player id from data: " + data);
                listener.fail("FindBuddy: Can't get player id from data");
                return;
            }
            instance.findBuddy(id, new CasinoListener<PlayerInfo>() {
                public void fail(String reason) {
                    listener.fail(reason);
                }

                public void cancel() {
                    listener.cancel();
                }

                public void success(PlayerInfo result) {
                    listener.success(result.toJson().toString());
                }
            });
        });

        // A bad payload is only printed, since an event has no reply to carry the error.
        ProcessBroadcastReceiver.register(prefix + "ServiceFriendsProvider.invite", (data) -> {
            try {
                JSONObject json = new JSONObject(data);
                //get player id
                JSONObject playerData = json.getJSONObject("PLAYER_ID");
                PlayerId id = PlayerId.parse(playerData);
                instance.inviteToTable(id, json.getString("URL"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        ProvidersManager.registerExternal(context, new ProviderInfo(
                socialId,
                "AndroidFriendsProvider",
                ServiceFriendsProvider.class
        ));
    }

}
