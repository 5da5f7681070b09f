/*
 * Response for the newest master version: data holds the version string and a list of modules, and
 * each module exposes only its feature text.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * @Description: 主控最新版本：version 及待升级的模块（feature 为升级说明）
 */
public class GetMasterMaxVersionRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private MasterMaxData data;

    public MasterMaxData getData() {
        return data;
    }

    /**
     * Getters only: version and modules are read as received, and the list is returned by
     * reference.
     */
    public static class MasterMaxData {

        private String version;
        private List<UpdateModules> modules;

        public String getVersion() {
            return version;
        }

        public List<UpdateModules> getModules() {
            return modules;
        }
    }

    /**
     * Each entry adds nothing but the feature string, so showing upgrade notes means walking the
     * modules list.
     */
    public static class UpdateModules {

        private String feature;

        public String getFeature() {
            return feature;
        }
    }
}
