/*
 * Update-check response carrying a list of new-version records.
 */
package com.minonix.pudding.update.entity;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.ArrayList;

/**
 * @Description: App 版本检测应答，data 为空表示已是最新版本
 */
public class CheckUpdateRsp extends JuanRspData {

    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;
    private ArrayList<CheckUpdateRspData> data;

    /**
     * May be null as well as empty.
     */
    public ArrayList<CheckUpdateRspData> getData() {
        return data;
    }
}
