/*
 * Adds no fields of its own beyond result and msg.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * @Description: 发送验证码应答
 */
public class ValidCodeRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
}
