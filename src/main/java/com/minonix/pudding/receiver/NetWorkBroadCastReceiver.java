/*
 * Refreshes the logged-in account's master list. It asks the server for the user's info, stores
 * the masters in AccountUtil, then calls IntentUtil.sendReceiverUpdateMasterDetail. It is a plain
 * static helper and does not extend BroadcastReceiver.
 */
package com.minonix.pudding.receiver;

import android.content.Context;

import com.android.volley.Response;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;

/**
 * 刷新账号的主控详情：向服务器取主控列表，存进 AccountUtil，再发 updateMasterDetail 广播
 */
public class NetWorkBroadCastReceiver {
    private static final String TAG = "NetWorkBroadCastReceiver";

    public static void sendNetWorkBroadCast(Context context) {
        sendNetWorkBroadCast(context, 0, false, null);
    }

    /**
     * The fields logType, isUserLog and logStr only go to the log, telling why the refresh ran.
     */
    public static void sendNetWorkBroadCast(Context context, int logType, boolean isUserLog, String logStr) {
        MLog.logi(TAG, "refresh masters, logType:" + logType + " isUserLog:" + isUserLog + " " + logStr);
        // Without login data there is nothing to refresh, so no request is sent.
        if (AccountUtil.getLoginData() == null) {
            return;
        }
        ApiHelper.getInstance().getUserInfo(new JuanReqData(), TAG, new Response.Listener<LoginRsp>() {
            @Override
            public void onResponse(LoginRsp response) {
                // A reply that lacks data or masters changes nothing and sends no broadcast, so
                // the stored list stays as it was.
                if (response != null && response.getData() != null && response.getData().getMasters() != null) {
                    AccountUtil.setMasterList(response.getData().getMasters());
                    IntentUtil.sendReceiverUpdateMasterDetail();
                }
            }
        }, null);
    }
}
