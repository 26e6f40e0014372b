package com.valtavik.api.friends;

import com.valtavik.api.CasinoListener;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.data.PlayerInfo;

import java.util.List;

/**
 * The service side's friends of one social network, handed to
 * CasinoServiceFriendsManager.registerProvider.
 */
public interface CasinoFriendsProvider {
    /**
     * The social network this provider answers for.
     */
    String getSocialId();

    void getFriends(CasinoListener<List<PlayerInfo>> listener);

    void findBuddy(PlayerId id, CasinoListener<PlayerInfo> listener);

    /**
     * No listener, so the caller cannot tell whether the invite went out.
     */
    void inviteToTable(PlayerId id, String link);
}
