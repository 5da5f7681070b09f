/*
 * Takes a JSON push payload from the starting intent, parses it into PushMsg and copies its
 * content, master id, URL and action into a Msg that the later branches read. A first switch on
 * the push type calls an IntentUtil sender and posts a notification. A second, independent switch
 * on the message id sends broadcasts, starts services, posts notifications, updates stored master
 * state or opens a map app. Several ids act only when the push names the current master. Any
 * exception raised while parsing or dispatching is caught and printed.
 */
package com.minonix.pudding.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.diagnosis.AppDiagnosisUtil;
import com.minonix.pudding.model.MsgOrderTimeRsp;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.Msg;
import com.minonix.pudding.model.push.PushMsg;
import com.minonix.pudding.model.push.PushMsgFamilyDynamics;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;

/**
 * Dispatches a received push message by its type and message id.
 */
public class PushControllerService extends IntentService {

    private static final String TAG = "PushControllerService";
    /**
     * Created in onCreate on the main looper, so any message it handles runs on the main thread,
     * not on the IntentService worker thread.
     */
    private PushHandler handler = null;

    public PushControllerService() {
        super("PushControllerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new PushHandler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String pushMsgString = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
        handlePushString(pushMsgString);
    }

    /**
     * Null or empty input, and JSON that does not parse into PushMsg, end after a log line.
     * Everything else runs inside one try, so an exception stops the rest of the dispatch for that
     * message and is only printed.
     */
    private void handlePushString(String pushString) {
        try {
            if (TextUtils.isEmpty(pushString)) {
                MLog.loge(TAG, "pushString is empty.");
                return;
            }
            PushMsg pushMsg = JsonUtil.getObject(pushString, PushMsg.class);
            if (pushMsg == null) {
                MLog.loge(TAG, "pushMsg is null.");
                return;
            }
            MLog.logi(TAG, "push msg id: " + pushMsg.getMt());
            // The master id here comes from mcid. Later branches read the Msg rather than pushMsg,
            // and case 2005 overwrites its content before notifying.
            Msg msg = new Msg();
            msg.setContent(pushMsg.getAps().getContent());
            msg.setMasterId(pushMsg.getMcid());
            msg.setUrl(pushMsg.getAps().getUrl());
            msg.setMsgAction(pushMsg.getAps().getAction());

            // Type -1 skips this switch, and types other than 1 and 2 match no case. This switch
            // and the one on mt run one after the other, so one push can trigger an action from
            // each.
            if (pushMsg.getType() != -1) {
                MLog.loge(TAG, "pushMsg type ------" + pushMsg.getType());
                switch (pushMsg.getType()) {
                    case 1:
                        IntentUtil.sendMainHome();
                        NotifyUtil.showBaseNotifier(msg);
                        break;
                    case 2:
                        IntentUtil.sendMainHomeUrl();
                        NotifyUtil.showBaseNotifierToH5(msg);
                        break;
                }
            }

            // Ids without a case fall through and do nothing.
            switch (pushMsg.getMt()) {
                case 1:
                    IntentUtil.sendSensorMove();
                    break;
                case 6:
                    msg.setContent(pushMsg.getAps().getContent());
                    break;
                case 9:
                    IntentUtil.sendMotionDetection();
                    NotifyUtil.showBaseNotifierToMsgCenter(msg);
                    break;

                case 53:
                    IntentUtil.startNetworkService(GlobalApplication.mApp, 1020,false);
                    break;

                case 66:
                    // The broadcast is sent only when Util.isOpen() returns true, but the
                    // notification and the network service start below run either way.
                    if (Util.isOpen()) {
                        Intent intent = new Intent("com.minonix.pudding.action.receiver.inviteMember");
                        intent.putExtra("EXTRA_PUSH_MSG_CONTENT", msg.getContent());
                        GlobalApplication.mApp.sendBroadcast(intent);
                    }
                    NotifyUtil.showBaseNotifier(msg);
                    IntentUtil.startNetworkService(getApplicationContext(), 1020,true);
                    break;

                case 68:
                    Intent intent = new Intent("com.minonix.pudding.action.receiver.requestReject");
                    intent.putExtra("EXTRA_TITLE", msg.getContent());
                    sendBroadcast(intent);
                    break;

                case 67:
                    IntentUtil.startNetworkService(getApplicationContext(), 1020,true);
                    break;
                case 2000:
                    NotifyUtil.showOnlyNotifier(pushMsg.getAps().getContent());
                    break;
                case 2004:
                    Intent loginOut = new Intent("com.minonix.pudding.action.receiver.deviceIdInvalid");
                    sendBroadcast(loginOut);
                    break;
                case 84:
                    GlobalApplication.mApp.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.rotatePlus"));
                    break;
                case 2003:
                    NotifyUtil.showBaseNotifierToVideo(msg);
                    IntentUtil.startRequestVideoActivity(GlobalApplication.mApp, msg.getContent(), msg.getMasterId());
                    break;
                case 102:
                case 105:
                    // The same JSON is parsed again into the family-dynamics model to read its
                    // data block. If that parse or its data is null, the broadcast is skipped but
                    // the notification is still posted.
                    PushMsgFamilyDynamics pushMsgFamilyDynamics = JsonUtil.getObject(pushString, PushMsgFamilyDynamics.class);
                    if (pushMsgFamilyDynamics != null) {
                        PushMsgFamilyDynamics.Data data = pushMsgFamilyDynamics.getData();
                        if (data != null) {
                            Intent familyDynamics = new Intent("com.minonix.pudding.action.receiver.familydynamics");
                            familyDynamics.putExtra("EXTRA_ID", data.getMaxid());
                            familyDynamics.putExtra("EXTRA_MASTER_ID", pushMsgFamilyDynamics.getMcid());
                            sendBroadcast(familyDynamics);
                        }
                    }
                    NotifyUtil.showBaseNotifierToFalimyDynamics(msg);
                    break;

                case 56:
                    // For offline and online pushes the master id is read from the title field,
                    // not from mcid.
                    setMasterOffline(pushMsg.getTitle());
                    break;
                case 83:
                    setMasterOnline(pushMsg.getTitle());
                    break;
                case 63:
                    IntentUtil.sendReceiverAutoDefenceOn();
                    NotifyUtil.showBaseNotifier(msg);
                    break;
                case 64:
                    IntentUtil.sendReceiverAutoDefenceOff();
                    NotifyUtil.showBaseNotifier(msg);
                    break;
                case 76:
                    // Ids 76, 79 and 80 act only when the push's mcid equals the current master
                    // id. TextUtils.equals also treats two nulls as equal.
                    if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
                        IntentUtil.sendReceiverHaveDevice();
                    }
                    break;
                case 78:
                    NotifyUtil.showBaseNotifierToMsgCenter(msg);
                    break;
                case 89:
                    NotifyUtil.showBaseNotifierToMsgCenter(msg);
                    break;
                case 1030:
                case 2001:
                    NotifyUtil.showBaseNotifierToMsgCenter(msg);
                    break;
                case 79:
                    if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
                        IntentUtil.sendReceiverHallOpen();
                    }
                    break;
                case 80:
                    if (TextUtils.equals(pushMsg.getMcid(), AccountUtil.getCurrentMasterId())) {
                        IntentUtil.sendReceiverHallClose();
                    }
                    break;
                case 71:
                    // The stored record for the push's master is removed before the broadcast and
                    // the notification go out.
                    MasterDetail masterDetail = AccountUtil.getMasterById(msg.getMasterId());
                    AccountUtil.delMasterDetail(masterDetail);
                    if (Util.isOpen()) {
                        Intent removeMember = new Intent("com.minonix.pudding.action.receiver.removeMember");
                        removeMember.putExtra("EXTRA_PUSH_MSG_CONTENT", msg.getContent());
                        GlobalApplication.mApp.sendBroadcast(removeMember);
                    }
                    NotifyUtil.showBaseNotifier(msg);
                    break;
                case 103:
                    IntentUtil.startNetworkService(GlobalApplication.mApp, 1020,false);
                    break;
                case 82:
                    NotifyUtil.showBaseNotifier(msg);
                    IntentUtil.startNetworkService(GlobalApplication.mApp);
                    break;

                case 87:
                    IntentUtil.sendReceiverUpdateMasterStatus(87);
                    break;
                case 88:
                    IntentUtil.sendReceiverUpdateMasterStatus(88);
                    break;

                case 1020:
                    // A push for another master, or with no current master, only resets that
                    // master's stored update time.
                    if (TextUtils.equals(AccountUtil.getCurrentMasterId(), pushMsg.getMcid())) {
                        SharedPreferencesUtil.resetMasterUpdateingTime();
                        Util.getMasterUpdateFeature(this);                          // 当前机器的升级标志
                    } else {
                        // 添加对应机器的升级标志时间
                        SharedPreferencesUtil.resetMasterUpdateingTime(pushMsg.getMcid());
                    }
                    break;
                case 1021:
                    // The split matches 1020: for the current master the shared update time is
                    // reset and a failure broadcast is sent, while any other master only has its
                    // own stored time reset.
                    if (TextUtils.equals(AccountUtil.getCurrentMasterId(), pushMsg.getMcid())) {
                        SharedPreferencesUtil.resetMasterUpdateingTime();
                        IntentUtil.sendMasterUpdateFailedBroadCast(this);        // 升级失败的广播
                    } else {
                        // 添加对应机器的升级标志时间
                        SharedPreferencesUtil.resetMasterUpdateingTime(pushMsg.getMcid());
                    }
                    break;
                case 1016:
                    // For ids 1016 to 1018, the value passed to openMapNavigation is read from a
                    // different field of the message action: the address, the end position or the
                    // filter category.
                    openMapNavigation(1016, msg.getMsgAction().getActionAddress());
                    break;
                case 1017:
                    openMapNavigation(1017, msg.getMsgAction().getActionEndpos());
                    break;
                case 1018:
                    openMapNavigation(1018, msg.getMsgAction().getFilterCategory());
                    break;

                case 2005:
                    // Starts diagnosis with 600 passed through, then replaces the push content
                    // with a localized string so the notification shows that text.
                    AppDiagnosisUtil.beginAppDiagnosis(this, 600);
                    msg.setContent(getResources().getString(R.string.app_diagnosis));
                    NotifyUtil.showBaseNotifier(msg);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOrderTime(MsgOrderTimeRsp result){
    }

    /**
     * Opens the AutoNavi map app for the given message id and value.
     */
    private void openMapNavigation(int type, String value) {
        // Id 0 or an empty value returns at once. An id other than 1016, 1017 or 1018 leaves
        // intent null, so nothing is started.
        if (0 == type || TextUtils.isEmpty(value)) {
            return;
        }
        Intent intent = null;
        if (1016 == type) {
            // Each id uses a different URI path with the value placed in the query: a geo view by
            // address, keyword navigation, or a keyword search.
            Uri uri = Uri.parse("androidamap://viewGeo?sourceApplication=softname&addr=" + value);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (1017 == type) {
            Uri uri = Uri.parse("androidamap://keywordNavi?sourceApplication=softname&keyword=" + value + "&style=2");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (1018 == type) {
            Uri uri = Uri.parse("androidamap://poi?sourceApplication=softname&" +
                    "keywords=" + value + "&dev=0");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        if (null != intent) {
            // Pinning the package sends the view intent to that one app only. If the app is not
            // installed, startActivity throws, and the try in handlePushString catches it.
            intent.setPackage("com.autonavi.minimap");
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            GlobalApplication.mApp.startActivity(intent);
        }
    }

    /**
     * Looks up the stored master, clears its online flag, saves it back and broadcasts. An unknown
     * id changes nothing and sends no broadcast.
     */
    private void setMasterOffline(String masterId) {
        MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
        if (masterDetail != null) {
            masterDetail.setOnline(false);
            AccountUtil.setMasterDetail(masterDetail);
            IntentUtil.sendReceiverMasterOffline();
        }
    }

    /**
     * Same steps as setMasterOffline, but sets the online flag and sends the online broadcast.
     */
    private void setMasterOnline(String masterId) {
        MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
        if (masterDetail != null) {
            masterDetail.setOnline(true);
            AccountUtil.setMasterDetail(masterDetail);
            IntentUtil.sendReceiverMasterOnline();
        }
    }

    class PushHandler extends Handler{
        public PushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled, and its obj must be a MsgOrderTimeRsp or the cast throws.
            // Other codes are ignored.
            switch (msg.what) {
                case 1:
                    MsgOrderTimeRsp result=(MsgOrderTimeRsp)msg.obj;
                    handleOrderTime(result);
                    break;
            }
        }
    }
}
