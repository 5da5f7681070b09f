package com.minonix.pudding.playlist.util;

import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.newstructure.ICommon;
import com.minonix.pudding.newstructure.helper.PDHelper;

public class PlayUtil {

    /**
     * true when the play info last kept says "start" for resource resId. type is the kind of
     * resource asked about (0: a single resource).
     */
    public static boolean isPlaying(int type, int resId) {
        PlayInfoData info = PDHelper.common(ICommon.class).getPlayInfo();
        return info != null && "start".equalsIgnoreCase(info.getStatus()) && info.getResourceId() == resId;
    }
}
