package com.minonix.pudding.newstructure;

import com.minonix.pudding.home.entity.PlayInfoData;

/**
 * State shared by the new-structure screens: the robot's play info as last confirmed by a
 * state poll.
 */
public interface ICommon {
    void cacheSuccessPlay(PlayInfoData info);

    void cacheSuccessStop(PlayInfoData info);

    /**
     * The play info last kept, null before any.
     */
    PlayInfoData getPlayInfo();
}
