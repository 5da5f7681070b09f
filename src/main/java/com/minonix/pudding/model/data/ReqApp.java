/*
 * Client details filled at construction: via is the fixed string "android" and cver comes from
 * AppConfig; no setters exist to change them.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.AppConfig;

import java.io.Serializable;

/**
 * @Description: 请求中的客户端信息：平台、版本号、渠道
 */
public class ReqApp implements Serializable {

    private static final long serialVersionUID = 1L;
    private String via = "android";
    private int cver = AppConfig.CLIENT_VERSION_CODE;
    private String ch = AppConfig.APP_CHANNEL_NAME;
}
