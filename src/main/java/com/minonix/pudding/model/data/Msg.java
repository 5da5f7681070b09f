/*
 * Displayed content of a pushed message, with the master id, an optional url and a MsgAction for
 * map navigation. It is Serializable, nested MsgAction included, so the whole object can be
 * serialised.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * @Description: 推送消息的展示内容
 */
public class Msg implements Serializable {

    private static final long serialVersionUID = 1L;
    private String content;
    private String masterId;
    private String url;
    /**
     * Same type as PushMsg.Aps.action, so an action read from a push can be stored here unchanged.
     */
    private MsgAction msgAction;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    /**
     * 地图导航动作：地址、终点、搜索类别
     */
    public static class MsgAction implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * MsgAction offers getters only; nothing in this class sets these three fields.
         */
        private String actionAddress;
        private String actionEndpos;
        private String filterCategory;

        public String getActionAddress() {
            return actionAddress;
        }

        public String getActionEndpos() {
            return actionEndpos;
        }

        public String getFilterCategory() {
            return filterCategory;
        }
    }
}
