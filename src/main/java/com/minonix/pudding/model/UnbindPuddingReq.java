/*
 * Request body for removing the current master; clearMessage stays false unless setClearMessage is
 * called.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 解绑（删除）当前主控，clearMessage 为是否同时清除该主控的消息
 */
public class UnbindPuddingReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private boolean clearMessage;

    public void setClearMessage(boolean clearMessage) {
        this.clearMessage = clearMessage;
    }
}
