/*
 * Tracks the app's open activities in one static list, registers three broadcast receivers on an
 * activity, and adds up foreground time across pauses and resumes. Callers add an activity and
 * register its receivers when it comes forward, then remove and unregister later. The receivers
 * use the list to finish activities in bulk, or to show a dialog only on the activity at the end
 * of the list. Per-instance dialog fields stop a repeated broadcast from stacking a second dialog.
 * onPause adds visible time to a stored total, and onResume reports that total as one usage event
 * after more than 30 seconds away.
 */
package com.minonix.pudding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.RegisterInputVCodeActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.xiaocan.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The receiver, dialog and currentActivity fields belong to one instance, while runningActivities
 * is static. Every instance therefore reads and writes the same list of activities.
 */
public class BaseHelper
{
    // Held only by apps signed like this one (see the manifest), so other apps can't send the
    // app's own broadcasts to its receivers.
    public static final String BROADCAST_PERMISSION = "com.minonix.pudding.xiaocan.permission.APP_BROADCAST";
    /**
     * Non-null only between registerBaseReceiver and unRegisterBaseReceiver. The unregister method
     * checks for null, so a second unregister call does nothing.
     */
    private BaseActionReceiver baseReceiver;
    /**
     * Set by registInvatedReceiver and cleared by unRegistInvatedReceiver, following the same
     * non-null-while-registered rule as baseReceiver.
     */
    private MasterInvitedReceiver invitedReceiver;
    /**
     * A second BaseActionReceiver instance with its own filter, so session and membership dialogs
     * can be registered and unregistered apart from the base actions.
     */
    private BaseActionReceiver dialogReceiver;
    /**
     * Assigned only in registerBaseReceiver. isNoNetWork passes it as the Context for the network
     * check, so registerBaseReceiver must run before isNoNetWork is called.
     */
    private Activity currentActivity;
    /**
     * Each dialog field holds the dialog for one broadcast kind. While it is non-null and showing,
     * a repeat broadcast returns early, and its dismiss or click handler sets it back to null so
     * the next broadcast builds a fresh one.
     */
    public CustomDialog mTokenTimeoutDialog; //token过期
    public CustomDialog mTokenHasOtherLoginDialog; //别人登录了帐号
    public CustomDialog mRequestRejectDialog; //请求被拒绝
    public CustomDialog mRequestVideoDialog; //主人邀请视频
    public CustomDialog mMasterIsOlderVersionDialog; //主机固件版本太低
    public CustomDialog mRequestBindDialog; //请求绑定
    public UpdateMasterDialog mMasterUpdateSuccessDialog;//主机升级成功提示框
    public UpdateMasterDialog mMasterUpdateFailedDialog;//主机升级失败提示框

    /**
     * Stays null until the first addRunningActivity call. Order follows the most recent add, so
     * the last element is the activity most recently brought forward, and the receivers treat that
     * element as the foreground one.
     */
    private static LinkedList<Activity> runningActivities;

    /**
     * Hands back the live list itself, not a copy, and null before any activity has been added.
     */
    public LinkedList<Activity> getRunningActivities()
    {
        return runningActivities;
    }

    /**
     * Relies on addRunningActivity having run at least once, because the list is only created
     * there.
     */
    public boolean checkRunningActivity(Activity activity)
    {
        return runningActivities.contains(activity);
    }

    /**
     * Adding an activity that is already listed moves it to the end instead of listing it twice.
     * For example, list [A, B] followed by add A gives [B, A], making A the foreground candidate.
     */
    public void addRunningActivity(Activity activity)
    {
        if (runningActivities == null)
        {
            runningActivities = new LinkedList<Activity>();
        }

        // This removal keeps each activity in the list at most once and puts the re-added one
        // last. Without it, indexOf would find the older position and the foreground check in the
        // receivers would fail for that activity.
        removeRunningActivity(activity);
        runningActivities.add(activity);
    }

    public void removeRunningActivity(Activity activity)
    {
        // Accepts a null list or an activity that is not listed, doing nothing in either case.
        if (runningActivities != null
                && runningActivities.contains(activity))
        {
            runningActivities.remove(activity);
        }
    }

    public void registerBaseReceiver(Activity activity)
    {
        // Remembered so isNoNetWork has a Context to query later.
        currentActivity = activity;
        // Unregistering any receiver from an earlier call means a second registration replaces it
        // instead of leaving two receivers on the same filter.
        unRegisterBaseReceiver(activity);

        baseReceiver = new BaseActionReceiver(activity);
        IntentFilter filter = new IntentFilter();
        //注册显示首页广播
        filter.addAction("com.minonix.pudding.action.showHome");
        //注册关闭全部activity广播
        filter.addAction("com.minonix.pudding.action.FinishActivity");
        //注册关闭首页广播
        filter.addAction("com.minonix.pudding.action.FinishHome");
        //注册网络改变广播
        filter.addAction("com.minonix.pudding.action.receiver.netChanged");
        //显示登录页面
        filter.addAction("com.minonix.pudding.action.showLogin");
        //注册主机固件版本太低的广播
        filter.addAction("com.minonix.pudding.action.receiver.master.is.older.version");
        //注册主机休眠的广播
        filter.addAction("com.minonix.pudding.action.receiver.master.is.dormant.posted");
        //注册主机升级成功的广播
        filter.addAction("com.minonix.pudding.action.receiver.master.force_update_success");
        //注册主机升级失败的广播
        filter.addAction("com.minonix.pudding.action.receiver.master.force_update_failed");
        // Only senders that hold BROADCAST_PERMISSION get through. The null scheduler makes
        // onReceive run on the main thread, where the dialogs, toasts and finish calls below have
        // to run.
        activity.registerReceiver(baseReceiver, filter, BROADCAST_PERMISSION, null);
    }

    public void unRegisterBaseReceiver(Activity activity)
    {
        if (baseReceiver != null)
        {
            activity.unregisterReceiver(baseReceiver);
            baseReceiver = null;
        }
    }

    public void registerDialogReceiver(Activity activity)
    {
        // Same replace-on-reregister step as in registerBaseReceiver.
        unregisterDialogReceiver(activity);

        // Uses the same BaseActionReceiver class as the base receiver, so both go through one
        // onReceive dispatch and differ only in which actions their filters let in.
        dialogReceiver = new BaseActionReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.token.timeout");                //token过期或者其他终端登录
        filter.addAction("com.minonix.pudding.action.token.has_other_login");
        filter.addAction("com.minonix.pudding.action.receiver.macNotBind");          //wifi mac地址没绑定
        filter.addAction("com.minonix.pudding.action.receiver.removeMember");        //成员被删除广播
        filter.addAction("com.minonix.pudding.action.receiver.inviteMember");        //主人增加从人extra:EXTRA_PUSH_MSG_CONTENT
        filter.addAction("com.minonix.pudding.action.receiver.requestReject");       //请求绑定被拒绝
        filter.addAction("com.minonix.pudding.action.receiver.masterSendVideo");     //主人请求视频聊天
        activity.registerReceiver(dialogReceiver, filter, BROADCAST_PERMISSION, null);
    }

    public void unregisterDialogReceiver(Activity activity)
    {
        if(dialogReceiver != null)
        {
            activity.unregisterReceiver(dialogReceiver);
            dialogReceiver = null;
        }
    }

    public void registInvatedReceiver(Activity activity)
    {
        // Same replace-on-reregister step as the other two register methods.
        unRegistInvatedReceiver(activity);

        invitedReceiver = new MasterInvitedReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.MasterInvated");
        activity.registerReceiver(invitedReceiver, filter, BROADCAST_PERMISSION, null);
    }

    public void unRegistInvatedReceiver(Activity activity)
    {
        if(invitedReceiver != null)
        {
            activity.unregisterReceiver(invitedReceiver);
            invitedReceiver = null;
        }
    }

    /**
     * An inner, non-static class, so its branches can read and reset the helper's dialog fields.
     * The activity captured here is the one dialogs are built on, and the one compared against the
     * end of the shared list.
     */
    class BaseActionReceiver extends BroadcastReceiver
    {
        private Activity activity;

        public BaseActionReceiver(Activity activity){
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The whole dispatch sits in one try block, so an exception in any branch is printed
            // instead of escaping onReceive.
            try {
                MLog.logi("BaseHelper", "BaseReceiver onReceive action:" + intent.getAction());
                // Finishes every listed activity that is not a HomePageActivity, which leaves the
                // home page as the remaining screen.
                if ("com.minonix.pudding.action.showHome".equals(intent.getAction()))
                {
                    // A null or empty list means nothing to finish.
                    if (runningActivities == null || runningActivities.isEmpty())
                    {
                        return;
                    }

                    for (Activity entry : runningActivities)
                    {
                        if (!(entry instanceof HomePageActivity))
                        {
                            // Each finish is wrapped on its own, so one failure does not stop the
                            // loop from finishing the rest.
                            try {
                                entry.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else if ("com.minonix.pudding.action.showLogin".equals(intent.getAction()))
                {
                    if (runningActivities == null || runningActivities.isEmpty())
                    {
                        return;
                    }

                    // Same pass as showHome, but here LoginActivity instances are the ones kept
                    // alive.
                    for (Activity entry : runningActivities)
                    {
                        if (!(entry instanceof LoginActivity))
                        {
                            try {
                                entry.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else if ("com.minonix.pudding.action.FinishActivity".equals(intent.getAction()))
                {
                    // The list is checked for null or empty before the loop runs.
                    if (runningActivities == null || runningActivities.isEmpty())
                    {
                        return;
                    }

                    // No type is spared here, so home and login screens are finished too.
                    for (Activity entry : runningActivities)
                    {
                        try {
                            entry.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if("com.minonix.pudding.action.token.timeout".equals(intent.getAction()))
                {
                    boolean logout = intent.getBooleanExtra("EXTRA_LOGOUT", false);
                    // Shows a dialog only when EXTRA_LOGOUT is true and this receiver's activity
                    // is the last list element, excluding login and code-entry screens. With list
                    // [Home, Settings] and receivers on both, only the Settings receiver passes,
                    // so one dialog appears instead of two.
                    if(logout && runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        // Another timeout broadcast arriving while the dialog is up is ignored.
                        if(mTokenTimeoutDialog != null && mTokenTimeoutDialog.isShowing())
                        {
                            return;
                        }

                        // A dialog that still exists but is not showing is cancelled and dropped,
                        // so the new one is built on the current activity.
                        if(mTokenTimeoutDialog != null)
                        {
                            mTokenTimeoutDialog.cancel();
                            mTokenTimeoutDialog = null;
                        }

                        mTokenTimeoutDialog = new CustomDialog(activity);
                        mTokenTimeoutDialog.setTitle(R.string.title_notify);
                        mTokenTimeoutDialog.setMessage(R.string.token_timeout);
                        mTokenTimeoutDialog.setConfirm(activity.getString(R.string.butn_confirm), null);
                        // Logout runs on dismiss, not on the confirm button (whose listener is
                        // null). Any way of closing the dialog ends in logout, and the field is
                        // cleared first so a later broadcast can build a new dialog.
                        mTokenTimeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            public void onDismiss(DialogInterface dialog)
                            {
                                mTokenTimeoutDialog = null;

                                IntentUtil.logout(activity, true);
                            }
                        });
                        mTokenTimeoutDialog.show();
                    }
                }
                else if("com.minonix.pudding.action.token.has_other_login".equals(intent.getAction()))
                {
                    boolean logout = intent.getBooleanExtra("EXTRA_LOGOUT", false);
                    // Same foreground and EXTRA_LOGOUT gate as the timeout branch; only the
                    // message differs.
                    if(logout && runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        if(mTokenHasOtherLoginDialog != null && mTokenHasOtherLoginDialog.isShowing())
                        {
                            return;
                        }

                        if(mTokenHasOtherLoginDialog != null)
                        {
                            mTokenHasOtherLoginDialog.cancel();
                            mTokenHasOtherLoginDialog = null;
                        }

                        mTokenHasOtherLoginDialog = new CustomDialog(activity);
                        mTokenHasOtherLoginDialog.setTitle(R.string.title_notify);
                        mTokenHasOtherLoginDialog.setMessage(R.string.token_has_other_login);
                        mTokenHasOtherLoginDialog.setConfirm(activity.getString(R.string.butn_confirm), null);
                        mTokenHasOtherLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            public void onDismiss(DialogInterface dialog)
                            {
                                mTokenHasOtherLoginDialog = null;

                                IntentUtil.logout(activity, true);
                            }
                        });
                        mTokenHasOtherLoginDialog.show();
                    }
                }
                else if("com.minonix.pudding.action.receiver.master.is.older.version".endsWith(intent.getAction()))
                {
                    // Unlike the token branches, no EXTRA_LOGOUT flag is needed; only the
                    // foreground and screen-type checks apply.
                    if(runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        if(mMasterIsOlderVersionDialog != null && mMasterIsOlderVersionDialog.isShowing())
                        {
                            return;
                        }

                        if(mMasterIsOlderVersionDialog != null)
                        {
                            mMasterIsOlderVersionDialog.cancel();
                            mMasterIsOlderVersionDialog = null;
                        }

                        mMasterIsOlderVersionDialog = new CustomDialog(activity);
                        mMasterIsOlderVersionDialog.setTitle(R.string.master_is_older_version_tip_title);
                        mMasterIsOlderVersionDialog.setMessage(R.string.master_is_older_version);
                        // Confirming clears the field in the click handler and opens the settings
                        // screen. The later button leaves the field set, and the not-showing
                        // branch above cancels and rebuilds it on the next broadcast.
                        mMasterIsOlderVersionDialog.setConfirm(activity.getString(R.string.update_older_master), new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialogInterface, int which) {
                                mMasterIsOlderVersionDialog = null;

                                IntentUtil.startSettingNomalActivity(activity);
                            }
                        });
                        mMasterIsOlderVersionDialog.setCancel(R.string.later_on, null);
                        mMasterIsOlderVersionDialog.show();
                    }
                }
                else if("com.minonix.pudding.action.receiver.master.is.dormant.posted".endsWith(intent.getAction()))
                {
                    // Only the foreground activity's receiver reacts, so one toast appears per
                    // broadcast even with several receivers registered.
                    if(runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size()-1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        Toaster.show(GlobalApplication.mApp.getString(R.string.play_error_code_master_is_on_dormanc_past));
                    }
                }
                else if("com.minonix.pudding.action.receiver.netChanged".equals(intent.getAction()))
                {
                    // Hands the network check to onNetWorkHandle, which acts only for BaseActivity
                    // subclasses.
                    onNetWorkHandle(activity);
                }
                else if("com.minonix.pudding.action.receiver.macNotBind".equals(intent.getAction()))
                {
                    // When the dialog is dismissed, the next screen depends on the master count.
                    // Zero masters opens the pre-add screen, and any positive count opens the home
                    // page.
                    DialogUtil.showRemoveMemberDialog(activity, ErrorCodeData.getErrorMsg(ErrorCodeData.USER_NOT_BIND_WITH_MC_CODE)
                            , new DialogInterface.OnDismissListener()
                    {
                        public void onDismiss(DialogInterface dialog)
                        {
                            if (AccountUtil.getMasterCount() == 0)
                            {
                                IntentUtil.showPreAddPuddingActivity(activity);
                            }
                            else
                            {
                                IntentUtil.showHomePageActivity(activity, true);
                            }
                        }
                    });
                }
                else if("com.minonix.pudding.action.receiver.removeMember".equals(intent.getAction()))
                {
                    // The dialog text comes straight from the broadcast extra. The dismiss routing
                    // matches the macNotBind branch.
                    String msgContent = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
                    DialogUtil.showRemoveMemberDialog(activity, msgContent, new DialogInterface.OnDismissListener()
                    {
                        public void onDismiss(DialogInterface dialog)
                        {
                            if (AccountUtil.getMasterCount() == 0)
                            {
                                IntentUtil.showPreAddPuddingActivity(activity);
                            }
                            else
                            {
                                IntentUtil.showHomePageActivity(activity, true);
                            }
                        }
                    });
                }
                else if("com.minonix.pudding.action.receiver.inviteMember".equals(intent.getAction()))
                {
                    // There is no foreground check, no dialog field and no duplicate guard here.
                    // Each receiver registered for this action builds its own dialog from the
                    // extra's text.
                    String msgContent = intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT");
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.title_notify);
                    dialog.setMessage(msgContent);
                    dialog.setConfirm(R.string.butn_iknow, null);
                    dialog.show();
                }
                else if("com.minonix.pudding.action.receiver.requestReject".equals(intent.getAction()))
                {
                    if(runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        // An empty EXTRA_TITLE returns before any dialog field is touched, so a
                        // dialog already shown stays as it was.
                        String title = intent.getStringExtra("EXTRA_TITLE");
                        if(TextUtils.isEmpty(title))
                        {
                            MLog.logd("ACTION_BROADCAST_REQ_REJECT title is null");
                            return;
                        }
                        if(mRequestRejectDialog != null && mRequestRejectDialog.isShowing())
                        {
                            return;
                        }

                        if(mRequestRejectDialog != null)
                        {
                            mRequestRejectDialog.cancel();
                            mRequestRejectDialog = null;
                        }

                        mRequestRejectDialog = new CustomDialog(activity);
                        mRequestRejectDialog.setTitle(R.string.title_notify);
                        mRequestRejectDialog.setMessage(title);
                        mRequestRejectDialog.setConfirm(activity.getString(R.string.butn_iknow), null);
                        mRequestRejectDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            public void onDismiss(DialogInterface dialog) {
                                mRequestRejectDialog = null;
                            }
                        });
                        mRequestRejectDialog.show();
                    }
                }
                else if ("com.minonix.pudding.action.receiver.masterSendVideo".equals(intent.getAction()))
                {
                    // Adds MinonixVideoActivity to the excluded screens, so an invite never pops
                    // up over a video screen that is already open.
                    if(runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity)
                            && !(activity instanceof MinonixVideoActivity))
                    {
                        //如果视频邀请信息为空，或者对话框正在显示，就直接退出
                        String title = intent.getStringExtra("EXTRA_TITLE");
                        // Declared final so the confirm listener below can read it when the user
                        // accepts.
                        final String masterId = intent.getStringExtra("EXTRA_MASTER_ID");
                        // No title means no invite is shown, and any existing invite dialog is
                        // left untouched.
                        if(TextUtils.isEmpty(title)) {
                            return;
                        }
                        if(mRequestVideoDialog != null && mRequestVideoDialog.isShowing())
                        {
                            return;
                        }

                        if(mRequestVideoDialog != null)
                        {
                            mRequestVideoDialog.cancel();
                            mRequestVideoDialog = null;
                        }

                        mRequestVideoDialog = new CustomDialog(activity);

                        mRequestVideoDialog.setTitle(R.string.title_invite_video);
                        mRequestVideoDialog.setMessage(R.string.msg_invite_video);
                        //拒绝
                        mRequestVideoDialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                EventAgent.onEvent("182");
                            }
                        });

                        mRequestVideoDialog.setConfirm(R.string.butn_accept, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                //同意开启视频
                                EventAgent.onEvent("181");
                                // Switches the current master only when both ids are non-empty and
                                // differ. With current "m1" and invite "m2", the current master
                                // becomes "m2" before the video opens. With an empty invite id or
                                // no current id, it stays unchanged.
                                if(!TextUtils.isEmpty(masterId)
                                        && !TextUtils.isEmpty(AccountUtil.getCurrentMasterId())
                                        && !TextUtils.equals(masterId, AccountUtil.getCurrentMasterId()))
                                {
                                    AccountUtil.setCurrentMasterId(masterId);
                                }
                                IntentUtil.startMinonixVideoActivity(activity);
                            }
                        });

                        mRequestVideoDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            public void onDismiss(DialogInterface dialog) {
                                mRequestVideoDialog = null;
                            }
                        });
                        mRequestVideoDialog.show();
                    }
                }
                else if("com.minonix.pudding.action.receiver.master.force_update_success".equals(intent.getAction()))
                {
                    // Same foreground and screen-type gate as the other host-update branches.
                    if(runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        if(mMasterUpdateSuccessDialog != null && mMasterUpdateSuccessDialog.isShowing())
                        {
                            return;
                        }

                        if(mMasterUpdateSuccessDialog != null)
                        {
                            mMasterUpdateSuccessDialog.cancel();
                            mMasterUpdateSuccessDialog = null;
                        }


                        // With a feature description, the dialog shows a title and the text
                        // left-aligned. Without one, it shows an untitled generic success message.
                        String desc = intent.getStringExtra("EXTRA_MASTER_UPDATE_FEATURE");
                        mMasterUpdateSuccessDialog = new UpdateMasterDialog(activity);
                        if(!TextUtils.isEmpty(desc))
                        {
                            mMasterUpdateSuccessDialog.setTitle(R.string.update_pudding_title);
                            mMasterUpdateSuccessDialog.setMessage(desc);
                            mMasterUpdateSuccessDialog.setMessageLeftGravity();
                            mMasterUpdateSuccessDialog.setConfirm(activity.getString(R.string.butn_get), null);
                        }
                        else
                        {
                            mMasterUpdateSuccessDialog.setTitle("");
                            mMasterUpdateSuccessDialog.setMessage(R.string.update_pudding_successed_title);
                            mMasterUpdateSuccessDialog.setConfirm(activity.getString(R.string.butn_begin_use), null);
                        }
                        mMasterUpdateSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            public void onDismiss(DialogInterface dialog)
                            {
                                mMasterUpdateSuccessDialog = null;
                            }
                        });
                        mMasterUpdateSuccessDialog.show();

                        // Reached only after the dialog is shown on the foreground activity, so
                        // the early returns above keep the stored updating time.
                        SharedPreferencesUtil.resetMasterUpdateingTime();
                    }
                }
                else if("com.minonix.pudding.action.receiver.master.force_update_failed".equals(intent.getAction()))
                {
                    // Mirrors the success branch with a fixed failure message and no extra to
                    // read.
                    if(runningActivities.indexOf(activity) >= 0
                            && runningActivities.indexOf(activity) == runningActivities.size() -1
                            && !(activity instanceof LoginActivity)
                            && !(activity instanceof RegisterInputVCodeActivity))
                    {
                        if(mMasterUpdateFailedDialog != null && mMasterUpdateFailedDialog.isShowing())
                        {
                            return;
                        }

                        if(mMasterUpdateFailedDialog != null)
                        {
                            mMasterUpdateFailedDialog.cancel();
                            mMasterUpdateFailedDialog = null;
                        }

                        mMasterUpdateFailedDialog = new UpdateMasterDialog(activity);
                        mMasterUpdateFailedDialog.setTitle("");
                        mMasterUpdateFailedDialog.setMessage(R.string.master_update_failed);
                        mMasterUpdateFailedDialog.setConfirm(activity.getString(R.string.butn_try_later), null);
                        mMasterUpdateFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            public void onDismiss(DialogInterface dialog)
                            {
                                mMasterUpdateFailedDialog = null;
                            }
                        });
                        mMasterUpdateFailedDialog.show();

                        // Also cleared on failure, so the stored updating time is reset whichever
                        // way the update ends.
                        SharedPreferencesUtil.resetMasterUpdateingTime();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-BaseActivity activities are ignored. For a BaseActivity, networkChanged always gets the
     * detailed state, then either the offline path or the push resume runs, depending on the
     * coarse state.
     */
    public void onNetWorkHandle(Activity activity)
    {
        // This coarse state alone decides between the offline and online paths below.
        int state = NetworkUtil.getNetworkState(activity);
        if (activity instanceof BaseActivity)
        {
            BaseActivity mActivity = (BaseActivity) activity;
            mActivity.networkChanged(NetworkUtil.getNetState(mActivity));
            if (state == NetworkUtil.NETWORK_NONE)
            {
                // No network shows a toast and then calls the activity's own offline hook.
                Toaster.show(R.string.network_disable);
                mActivity.networkOffline();
            }
            else
            {
                // Any connection asks the push library to resume, using the application Context
                // rather than the activity.
                PushManager.resumeWork(activity.getApplicationContext());
            }
        }
    }

    public boolean isNoNetWork()
    {
        // True only when the coarse state equals NETWORK_NONE; any other state counts as having a
        // network.
        return NetworkUtil.getNetworkState(currentActivity) == NetworkUtil.NETWORK_NONE;
    }

    /*
        * 实现主人邀请本地从人账户的入口
        */
    static final class MasterInvitedReceiver extends BroadcastReceiver
    {
        /**
         * MasterInvitedReceiver is static nested, so it cannot reach the helper's dialog fields
         * and works only with the activity passed to its constructor.
         */
        private Activity activity;

        public MasterInvitedReceiver(Activity activity){
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String msgContent = intent.getStringExtra("EXTRA_CONTENT");
            // Missing or empty content skips the dialog and goes straight to the home-and-finish
            // step.
            if (TextUtils.isEmpty(msgContent))
            {
                showHomeThenFinish();
                return;
            }

            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.title_notify);
            dialog.setMessage(msgContent);
            // The home jump waits for the dialog to close, whichever way the user closes it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    showHomeThenFinish();
                }
            });
            dialog.show();
        }

        /*
        * 显示homepage,同时结束当前界面
        */
        private void showHomeThenFinish()
        {
            // With no masters, neither the home page opens nor the activity finishes, so the user
            // stays on the current screen.
            if (AccountUtil.getMasterCount() > 0)
            {
                IntentUtil.showHomePageActivity(activity);
                // The finish is posted 500 ms later, after the home page has already been
                // requested, on a Handler bound to the thread running onReceive.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.finish();
                    }
                }, 500);
            }
        }
    }

    /**
     * A missing last-enter time defaults to now, giving a gap of 0, so a first-ever resume sends
     * no event. Example: total 120000, stored 1000000, now 1040000. The gap is 40000, so start
     * 880000 and end 1000000 are sent and the total resets.
     */
    public void onResume()
    {
        long currentTime = System.currentTimeMillis();
        long appLastEnterTime = SharedPreferencesUtil.getLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
        MLog.logi("BaseHelper", "onResume currentTime:" + currentTime +"  lastEnterAppTime:" + appLastEnterTime);
        // 30*1*1000 is 30000 ms. Gaps of exactly 30000 or less keep adding to the same total
        // instead of closing it out.
        if(currentTime - appLastEnterTime > 30*1*1000) //超过30秒，需要清理并且保存上次的时间
        {
            long totalDuration = SharedPreferencesUtil.getLongValue("SP_KEY_TOTAL_APP_DURATION", 0);
            // The start is worked out backwards from the last pause time by subtracting all
            // foreground time gathered since the previous report.
            long lastEnterAppTime = appLastEnterTime - totalDuration;
            MLog.logi("BaseHelper", "onResume totalAppDuration:" + totalDuration + "  startTime:" + lastEnterAppTime +"  endTime:" + appLastEnterTime);
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("start", "" + lastEnterAppTime);
            pairs.put("end", "" + appLastEnterTime);
            EventAgent.onEvent("3", pairs);
            // The total is reset only after the event is sent, so the next session starts counting
            // from zero.
            SharedPreferencesUtil.setLongValue("SP_KEY_TOTAL_APP_DURATION", 0);
        }

        // Always stored, whether or not an event was sent, so onPause measures foreground time
        // from this resume.
        SharedPreferencesUtil.setLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
    }

    /**
     * Example: resumed at 1000000 and paused at 1045000 gives a duration of 45000, so a stored
     * total of 120000 becomes 165000.
     */
    public void onPause()
    {
        long currentTime = System.currentTimeMillis();
        // Defaulting to now makes the duration 0 when no resume time has been stored yet.
        long lastEnterAppTime = SharedPreferencesUtil.getLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
        long duration = currentTime - lastEnterAppTime;
        long lastTotalAppDuration = SharedPreferencesUtil.getLongValue("SP_KEY_TOTAL_APP_DURATION", 0);
        long totalAppDuration = lastTotalAppDuration + duration;
        SharedPreferencesUtil.setLongValue("SP_KEY_TOTAL_APP_DURATION", totalAppDuration);
        MLog.logi("BaseHelper", "onPause duration:" + duration + "  lastTotalAppDuration:" + lastTotalAppDuration + " totalAppDuration:" + totalAppDuration);
        // Overwrites the resume time with the pause time. onResume then reads this as the moment
        // the app was left, so its gap measures time away, not time on screen.
        SharedPreferencesUtil.setLongValue("SP_KEY_LAST_ENTER_APP_TIME", currentTime);
    }
}
