/*
 * Serializable do-not-disturb period, used in both NightMode and NightModeSetReq, so the same
 * objects can be read from a master and put into a request.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * @Description: 免打扰时间段，start/end 为 "HH:mm"
 */
public class NightModeTime implements Serializable {

    private static final long serialVersionUID = 1L;
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
