/*
 * Request body asking for quick replies; count stays 0 unless setCount is called.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 获取快捷回复，count 为条数
 */
public class GetChatResponseReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
