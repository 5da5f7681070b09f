/*
 * Record of one offered app version. No code here sets the fields, so they come from deserializing
 * the update-check response and are only read through the getters.
 */
package com.minonix.pudding.update.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 新版本 App：下载地址列表、MD5、是否强制升级、版本号、更新说明
 */
public class CheckUpdateRspData implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<String> url;
    private String md5;
    private boolean force;
    private String version;
    private String feature;

    /**
     * Several download addresses may be offered for the same package.
     */
    public List<String> getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }

    public String getFeature() {
        return feature;
    }
}
