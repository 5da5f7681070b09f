/*
 * Response body whose data field holds a list of BabyInfoData entries, alongside whatever common
 * fields JuanRspData adds.
 */
package com.minonix.pudding.configwifi.entity;

import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * @Description: 当前主控的宝宝信息应答
 */
public class GetBabyInfoRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private List<BabyInfoData> data;

    public List<BabyInfoData> getData() {
        return data;
    }
}
