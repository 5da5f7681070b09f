/*
 * Adds no fields; its content is only the inherited result and msg.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * @Description: 主控升级检测应答，经 Intent 传给升级对话框
 */
public class CheckMasterRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
}
