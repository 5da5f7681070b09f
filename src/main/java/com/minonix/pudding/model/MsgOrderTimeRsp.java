/*
 * Adds nothing beyond the inherited result and msg fields.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * @Description: 消息预约时间应答
 */
public class MsgOrderTimeRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
}
