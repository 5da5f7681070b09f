/*
 * Sends three version requests through ApiHelper, each with a fresh JuanReqData and the same tag.
 * Each request forwards its success or error to the matching pair of methods on the one listener
 * given at construction. The calls are independent and may overlap; no results are stored here.
 */
package com.minonix.pudding.home.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.update.entity.CheckUpdateRsp;

/**
 * 版本检测：当前主控的最新版本、强制升级主控、App 的最新版本
 */
public class UpdateModel {
    /**
     * All three requests share this tag, so cancelling by it would affect all of them.
     */
    private static final String TAG = "UpdateModel";
    /**
     * Must not be null; each callback calls it without a check.
     */
    private final OnUpdateSimpleLister listener;

    public UpdateModel(OnUpdateSimpleLister listener) {
        this.listener = listener;
    }

    /**
     * Asks for the newest master version; the result goes to onCheckMasterMaxVersionSuccess or
     * onCheckMasterMaxVersionFailed.
     */
    public void getMasterMaxVersion() {
        ApiHelper.getInstance().checkMasterVersion(new JuanReqData(), TAG,
                new Response.Listener<GetMasterMaxVersionRsp>() {
                    @Override
                    public void onResponse(GetMasterMaxVersionRsp response) {
                        listener.onCheckMasterMaxVersionSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCheckMasterMaxVersionFailed(error);
                    }
                });
    }

    /**
     * Asks the server to force a master update; the answer goes to onForceUpdateMasterSuccess or
     * onForceUpdateMasterFailed.
     */
    public void forceUpdateMaxVersion() {
        ApiHelper.getInstance().forceUpdateMaster(new JuanReqData(), TAG,
                new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData response) {
                        listener.onForceUpdateMasterSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onForceUpdateMasterFailed(error);
                    }
                });
    }

    /**
     * Asks for the newest app version; the answer goes to onCheckAppSuccess or onCheckAppFailed.
     */
    public void checkAppVersion() {
        // the request's app part carries AppConfig.CLIENT_VERSION_CODE and the channel
        ApiHelper.getInstance().checkAppVersion(new JuanReqData(), TAG,
                new Response.Listener<CheckUpdateRsp>() {
                    @Override
                    public void onResponse(CheckUpdateRsp response) {
                        listener.onCheckAppSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCheckAppFailed(error);
                    }
                });
    }

}
