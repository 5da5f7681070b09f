/*
 * Command body for restarting a master; every field is a write-only String, so values such as the
 * timer must be passed as text.
 */
package com.minonix.pudding.model;

/**
 * @Description: 重启主控命令内容（"DeviceManager/Shutdown"），各值以字符串发送
 */
public class RestartMasterData {

    private String mainctl;
    private String restart;
    private String timer;
    private String slient;

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

    public void setRestart(String restart) {
        this.restart = restart;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setSlient(String slient) {
        this.slient = slient;
    }
}
