/*
 * Request body for handing over manager rights; otherid is the only field it adds to JuanReqData.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 把当前主控的管理员转给 otherid 用户
 */
public class TransManagerReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private String otherid;

    public void setOtherid(String otherid) {
        this.otherid = otherid;
    }
}
