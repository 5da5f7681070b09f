/*
 * One quick-reply item; type is a String, so a check compares it with "1" as text, and only name
 * has a setter.
 */
package com.minonix.pudding.model.data;

/**
 * @Description: 快捷回复：type 为 "1" 时发送 content（表情动作），否则发送 name
 */
public class ChatResponseData {

    private String name;
    private String content;
    private String type;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }
}
