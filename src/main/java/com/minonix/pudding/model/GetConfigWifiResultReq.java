/*
 * Request body for querying the sound-wave Wi-Fi setup result; from is the only field it adds to
 * JuanReqData.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 查询声波配网结果，from 为发起配网的用户 id
 */
public class GetConfigWifiResultReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private String from;

    public void setFrom(String from) {
        this.from = from;
    }
}
