package com.minonix.pudding.newstructure;

import com.minonix.pudding.home.entity.PlayInfoData;

/**
 * ICommon kept in memory for the running app. The polls run on background threads and the
 * screens read on the main thread.
 */
public class CommonBiz implements ICommon {
    private volatile PlayInfoData playInfo;

    @Override
    public void cacheSuccessPlay(PlayInfoData info) {
        playInfo = info;
    }

    @Override
    public void cacheSuccessStop(PlayInfoData info) {
        playInfo = info;
    }

    @Override
    public PlayInfoData getPlayInfo() {
        return playInfo;
    }
}
