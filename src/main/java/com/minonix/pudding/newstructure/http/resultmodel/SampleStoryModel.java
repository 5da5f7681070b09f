/*
 * Gson shape of the sample-story reply: result from BaseModel, then data holding question-answer
 * pairs, one demo story and a story string.
 */
package com.minonix.pudding.newstructure.http.resultmodel;

import java.util.List;

/**
 * @Description: 示例互动故事：两个问答、示例故事（demo）和故事图（story）
 */
public class SampleStoryModel extends BaseModel {

    /**
     * A reply without data leaves this null, so check it before use.
     */
    public Data data;

    public static class Data {

        public List<QuestionsEntity> questions;
        public DemoEntity demo;
        public String story;

        public static class QuestionsEntity {

            public String question;
            public String answer;
        }

        /**
         * inter_type 为互动类型列表，inter_degree 为互动度（百分比），duration 为时长（秒）
         */
        public static class DemoEntity {

            public int id;
            public int cid;
            public String name;
            public String story_img;
            public List<String> inter_type;
            public int inter_degree;
            public int duration;
        }
    }
}
