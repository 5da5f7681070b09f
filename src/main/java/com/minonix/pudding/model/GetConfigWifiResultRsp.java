/*
 * Response to the setup-result query; the payload sits in a nested Data object whose result,
 * binded and mainctl fields have getters only.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * @Description: 声波配网结果：result 为 "success" 且 binded 时，mainctl 为绑定的主控 id
 */
public class GetConfigWifiResultRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private Data data;

    /**
     * Nothing in this class sets data, so it is null until filled; check it before reading the
     * nested fields.
     */
    public Data getData() {
        return data;
    }

    public static class Data {

        private String result;
        private boolean binded;
        private String mainctl;

        public String getResult() {
            return result;
        }

        public boolean isBinded() {
            return binded;
        }

        public String getMainctl() {
            return mainctl;
        }
    }
}
