package com.minonix.pudding.home.entity;

/**
 * @Description: 主控的播放信息：status 为 "start"、"stop" 或 "pause"，resid 为资源 id
 */
public class PlayInfoData {

    private String status;
    private int resid;

    public String getStatus() {
        return status;
    }

    public int getResourceId() {
        return resid;
    }
}
