/*
 * Request body for play/resource: the account fields from init(), plus cid, the resource id and a
 * status of "start" or "stop".
 */
package com.minonix.pudding.newstructure.http.postmodel;

/**
 * @Description: 让当前主控播放或停止资源的请求体：status "start" 播放，"stop" 停止
 */
public class PlayResourcePostModel extends MasterPostModel {

    int cid;
    int resid;
    String status;

    public void initPlay(int cid, int id) {
        init(cid, id, "start");
    }

    public void initStop(int cid, int id) {
        init(cid, id, "stop");
    }

    private void init(int cid, int id, String status) {
        init();
        this.cid = cid;
        this.resid = id;
        this.status = status;
    }
}
