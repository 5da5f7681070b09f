/*
 * Request body for the do-not-disturb settings: type picks the operation, state carries the switch
 * value and nightModeTimes the periods; all three are write-only.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.NightModeTime;

import java.util.ArrayList;

/**
 * @Description: 设置免打扰：type "toggle"（开关）或 "settime"（设置时间段），state "1"/"0"
 */
public class NightModeSetReq extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private String type;
    private String state;
    private ArrayList<NightModeTime> nightModeTimes;

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Stores the given list reference, so later changes to that list show up in this request.
     */
    public void setNightModeTimes(ArrayList<NightModeTime> nightModeTimes) {
        this.nightModeTimes = nightModeTimes;
    }
}
