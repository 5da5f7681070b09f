/*
 * Command body for a master on/off switch; status is a primitive int, 0 by default, so an unset
 * switch reads as off.
 */
package com.minonix.pudding.model;

/**
 * @Description: 主控开关类命令内容（移动侦测、生人勿近）：status 1 开，0 关
 */
public class MasterStatusSwitch {

    private String mainctl;
    private int status;

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
