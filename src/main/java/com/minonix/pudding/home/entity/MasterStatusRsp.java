/*
 * Extends JuanRspData with a data object holding the master's play info; nothing here sets the
 * fields, so getters return null while unset.
 */
package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * @Description: 主控状态应答，data.playinfo 为当前播放信息
 */
public class MasterStatusRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private PlayInfoData playinfo;

        public PlayInfoData getPlayinfo() {
            return playinfo;
        }
    }
}
