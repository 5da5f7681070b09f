/*
 * Generic master command sent through ApiHelper.sendMasterCmd; data is typed Object, so any
 * content class, such as SendTTSTextData or RestartMasterData, can be attached.
 */
package com.minonix.pudding.model.data;

/**
 * @Description: 主控命令：action 为命令名（如 "VoiceServer/textToSpeech"），data 为命令内容（含 mainctl）
 */
public class JuanHttpMasterCmd extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;
    private String action;
    private Object data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
