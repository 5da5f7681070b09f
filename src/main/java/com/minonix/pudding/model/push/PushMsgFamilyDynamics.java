/*
 * Family-dynamics push payload: mcid plus a nested Data whose maxid is a long, 0 until filled.
 */
package com.minonix.pudding.model.push;

/**
 * @Description: 家庭动态推送：data.maxid 为最新动态 id
 */
public class PushMsgFamilyDynamics {

    private String mcid;
    private Data data;

    public String getMcid() {
        return mcid;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private long maxid;

        public long getMaxid() {
            return maxid;
        }
    }
}
