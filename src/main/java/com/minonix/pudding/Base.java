package com.minonix.pudding;

/**
 * 全局状态
 */
public class Base {
    /**
     * The push service's bind result; stays null while no push service binds.
     */
    public static BindData BaiduBindData;

    public static class BindData {
        private String channelId;

        public String getChannelId() {
            return channelId;
        }
    }
}
