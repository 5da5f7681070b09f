/*
 * Response listing hot-word topics for near-field talk: data wraps a topic list, each topic holds
 * a title and an items list, and each item carries type, name and content.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * @Description: 近场说话的热词话题：data.topic 为话题列表，每个话题有标题和若干条目
 */
public class TtsNewResponseRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private TtsNewResponseData data;

    public TtsNewResponseData getData() {
        return data;
    }

    /**
     * Only a wrapper: the topic list is the one thing it holds.
     */
    public static class TtsNewResponseData {

        private List<TtsNewResponseTopic> topic;

        public List<TtsNewResponseTopic> getTopic() {
            return topic;
        }
    }

    public static class TtsNewResponseTopic {

        private String title;
        private List<TtsNewResponseItem> items;

        public String getTitle() {
            return title;
        }

        public List<TtsNewResponseItem> getItems() {
            return items;
        }
    }

    /**
     * type 1：让主控执行 content 动作；其他：让主控说出 name
     */
    public static class TtsNewResponseItem {

        /**
         * An int here, while ChatResponseData keeps its type as the string "1", so compare this
         * one with the number 1.
         */
        private int type;
        private String name;
        private String content;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
