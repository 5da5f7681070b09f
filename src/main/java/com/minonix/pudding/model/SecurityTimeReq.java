/*
 * Request body for the auto-defence period; start and end are plain strings, and no format check
 * is done here.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 设置当前主控的自动布防时间段，start/end 为 "HH:mm"
 */
public class SecurityTimeReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private String start;
    private String end;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
