/*
 * Shows the app's confirmation and notice dialogs through CustomDialog. Each method builds, shows
 * and returns the dialog, so a caller can dismiss it later. The restart and delete confirmations
 * share showConfirm, which puts the master's name into the message and pairs a cancel button
 * without a listener with a confirm button.
 */
package com.minonix.pudding.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.xiaocan.R;

/**
 * 常用的确认对话框
 */
public class DialogUtil {

    /**
     * 重启机器确认
     */
    public static CustomDialog showRestartMasterDialog(Activity activity, DialogInterface.OnClickListener confirm,
                                                       String masterName) {
        // masterName fills the format argument of the string resource.
        return showConfirm(activity, activity.getString(R.string.util_restart_master_msg, masterName), confirm);
    }

    /**
     * 删除机器确认
     */
    public static CustomDialog showDeleteMasterDialog(Activity activity, DialogInterface.OnClickListener confirm,
                                                      String masterName) {
        return showConfirm(activity, activity.getString(R.string.util_delete_master_msg, masterName), confirm);
    }

    /**
     * 管理员删除机器：清除消息或保留消息
     */
    public static CustomDialog showManagerDeleMaster(Activity activity, DialogInterface.OnClickListener clearMessage,
                                                     DialogInterface.OnClickListener keepMessage) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(R.string.util_manager_delete_msg);
        // Keeping messages sits in the cancel slot and clearing them in the confirm slot; each has
        // its own listener.
        dialog.setCancel(R.string.util_delete_keep_msg, keepMessage);
        dialog.setConfirm(R.string.util_delete_clear_msg, clearMessage);
        dialog.show();
        return dialog;
    }

    /**
     * 被移出成员等提示，关闭时回调
     */
    public static CustomDialog showRemoveMemberDialog(Activity activity, String message,
                                                      DialogInterface.OnDismissListener onDismiss) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(message);
        // The button has no listener here; onDismiss is the callback given.
        dialog.setConfirm(R.string.butn_iknow, null);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }

    private static CustomDialog showConfirm(Activity activity, String message, DialogInterface.OnClickListener confirm) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(message);
        dialog.setCancel(R.string.butn_cancel, null);
        dialog.setConfirm(R.string.butn_confirm, confirm);
        dialog.show();
        return dialog;
    }
}
