/*
 * Request body for the auto-defence switch: a single boolean on top of JuanReqData, false until
 * setEnable is called.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 当前主控自动布防开关
 */
public class ControlDefenceReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private boolean enable;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
