/*
 * Do-not-disturb settings of a master as stored in MasterDetail: state is a String, so compare it
 * with "1" or "0" as text, and nightModeTimes holds the periods.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 免打扰模式：state "1" 开启，"0" 关闭
 */
public class NightMode implements Serializable {

    private static final long serialVersionUID = 1L;
    private String state;
    private ArrayList<NightModeTime> nightModeTimes;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<NightModeTime> getNightModeTimes() {
        return nightModeTimes;
    }

    public void setNightModeTimes(ArrayList<NightModeTime> nightModeTimes) {
        this.nightModeTimes = nightModeTimes;
    }
}
