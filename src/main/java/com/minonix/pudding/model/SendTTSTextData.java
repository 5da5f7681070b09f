/*
 * Command body for a master speech or action command; the fields are write-only, and any field not
 * set stays null.
 */
package com.minonix.pudding.model;

/**
 * @Description: 让主控说话的命令内容："VoiceServer/textToSpeech" 带 text，"VoiceServer/aiActions" 带 todo
 */
public class SendTTSTextData {

    private String mainctl;
    private String text;
    private String todo;

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }
}
