/*
 * Command body with two write-only strings, mainctl and uid; unset fields stay null.
 */
package com.minonix.pudding.model.data;

/**
 * @Description: 近场对讲心跳/退出、添加成功仪式等主控命令的内容
 */
public class NearHeartReqData {

    private String mainctl;
    private String uid;

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
