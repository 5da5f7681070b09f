/*
 * Parsed push payload: type starts at -1, so a payload without it can be told apart from type 0.
 * aps holds content, url and an optional map action of the same MsgAction type that Msg stores.
 */
package com.minonix.pudding.model.push;

import com.minonix.pudding.model.data.Msg;

/**
 * @Description: 推送消息：mt 为消息 id，type 为通知类型（未带时为 -1），mcid 为主控 id，aps 为通知内容（地图导航消息带 action）
 */
public class PushMsg {

    private int mt;
    private int type = -1;
    private String mcid;
    private String title;
    private Aps aps;

    public int getMt() {
        return mt;
    }

    public int getType() {
        return type;
    }

    public String getMcid() {
        return mcid;
    }

    public String getTitle() {
        return title;
    }

    public Aps getAps() {
        return aps;
    }

    public static class Aps {

        private String content;
        private String url;
        private Msg.MsgAction action;

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public Msg.MsgAction getAction() {
            return action;
        }
    }
}
