/*
 * Base class with empty bodies for each UpdateModel callback, one success and one failure per
 * request; a page overrides only the ones it needs, and any callback not overridden does nothing.
 */
package com.minonix.pudding.home.model;

import com.android.volley.VolleyError;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.update.entity.CheckUpdateRsp;

/**
 * UpdateModel 的结果监听，页面只覆盖自己关心的方法
 */
public class OnUpdateSimpleLister {

    public void onCheckMasterMaxVersionSuccess(GetMasterMaxVersionRsp response) {
    }

    public void onCheckMasterMaxVersionFailed(VolleyError error) {
    }

    public void onForceUpdateMasterSuccess(JuanRspData response) {
    }

    public void onForceUpdateMasterFailed(VolleyError error) {
    }

    public void onCheckAppSuccess(CheckUpdateRsp response) {
    }

    public void onCheckAppFailed(VolleyError error) {
    }
}
