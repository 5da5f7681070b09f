/*
 * Centralizes how the app opens its screens, hands work to system apps and announces app-wide
 * events. Screen launches build an explicit Intent and attach named extras, which the target must
 * read back under the same keys. Most launches go through the IntentUtils singleton; a few call
 * startActivity on the Activity, the Context or the application object directly. Events are mostly
 * plain action-string broadcasts sent from GlobalApplication.mApp, but two go through
 * LocalBroadcastManager and reach only locally registered receivers. The request codes at the top
 * link startActivityForResult calls here to the caller's onActivityResult, and logout is the one
 * flow with a required order: hide progress, wait, open login, then clear account state.
 */
package com.minonix.pudding.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.activity.AddSuccessActivity;
import com.minonix.pudding.activity.AgreementActivity;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.activity.CropImageActivity;
import com.minonix.pudding.activity.ForgetPwdCodeActivity;
import com.minonix.pudding.activity.ForgetPwdPhoneActivity;
import com.minonix.pudding.activity.GalleryActivity;
import com.minonix.pudding.activity.HabitEditActivity;
import com.minonix.pudding.activity.HabitTrainingActivity;
import com.minonix.pudding.activity.InfoActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MemberManagerActivity;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.activity.OpinionActivity;
import com.minonix.pudding.activity.PicReviewActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.PreLoginActivity;
import com.minonix.pudding.activity.QueAndAnsActivity;
import com.minonix.pudding.activity.QueAndAnswerListActivity;
import com.minonix.pudding.activity.RegisterInputVCodeActivity;
import com.minonix.pudding.activity.RegisterSuccessActivity;
import com.minonix.pudding.activity.RequestVideoActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.activity.SettingAboutActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.activity.SettingSoundActivity;
import com.minonix.pudding.activity.SettingUserActivity;
import com.minonix.pudding.activity.UpdatePasswordActivity;
import com.minonix.pudding.activity.UpdatePhoneActivity;
import com.minonix.pudding.activity.UpgradeDialog;
import com.minonix.pudding.configwifi.ui.AddBabyInfoActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFifthActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFirstActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFourthActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiSecondActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiThirdActivity;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsSettingActivity;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.ui.PuddingGalleryActivity;
import com.minonix.pudding.gallery.ui.PuddingGalleryDetailActivity;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.CheckMasterRsp;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.receiver.NetWorkBroadCastReceiver;
import com.minonix.pudding.share.ShareEntryActivity;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.videoplayer.ui.PuddingVideoPlayerActivity;
import com.minonix.pudding.xiaocan.R;
import com.minonix.pudding.zxing.CaptureActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * A holder of static helpers with no state beyond constants, so any method can be called from
 * anywhere using only its arguments.
 */
public class IntentUtil {
    /**
     * Request codes passed to startActivityForResult; the started screen's result comes back to
     * the caller's onActivityResult with the same code, so each must stay distinct among the codes
     * that caller checks. In this class camera capture uses 200, gallery pick 201, crop 202 and
     * the scanner 402.
     */
    public static final int INTENT_IMAGE_CAMERA = 200;
    public static final int INTENT_IMAGE_MEDIA = 201;
    public static final int INTENT_IMAGE_CROPED = 202;
    public static final int INTENT_SOUND_VOLUME = 300;
    public static final int INTENT_SOUND_BEEP = 301;
    public static final int INTENT_MASTER_DETAIL = 400;
    public static final int INTENT_ADB_INSTALL_ADD_MASTER = 401;
    public static final int INTENT_SCANNIN_GREQUEST_CODE = 402;

    public static void showUpdatePhoneActivity(Activity activity) {

        Intent i = new Intent(activity, UpdatePhoneActivity.class);
        IntentUtils.getInstance().startActivity(activity, i);
    }

    public static void showUpdatePwdActivity(Activity activity) {
        Intent i = new Intent(activity, UpdatePasswordActivity.class);
        IntentUtils.getInstance().startActivity(activity, i);
    }

    /**
     * Passes true as the third argument of IntentUtils' startActivity, as the member,
     * general-setting, habit, message and opinion screens do; the forget-password, pre-add, about,
     * info, config-after and add-success screens pass false.
     */
    public static void startSettingUserActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingUserActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    /**
     * Opens the scanner for a result; its reply reaches the caller's onActivityResult with
     * INTENT_SCANNIN_GREQUEST_CODE (402).
     */
    public static void showCapture(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        IntentUtils.getInstance().startActivityForResult(activity, intent, INTENT_SCANNIN_GREQUEST_CODE);
    }

    /**
     * Takes a Context rather than an Activity, so FLAG_ACTIVITY_NEW_TASK is set, because Android
     * requires that flag when a non-Activity context starts an activity. setFlags replaces any
     * flags already on the intent rather than adding to them.
     */
    public static void showHomePageActivity(Context activity) {
        Intent i = new Intent(activity, HomePageActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.getInstance().startActivity(activity, i);
    }

    /**
     * Same launch, plus EXTRA_NEED_REFRESH; the home screen has to read it under that exact key.
     */
    public static void showHomePageActivity(Context activity, boolean needRefresh) {
        Intent i = new Intent(activity, HomePageActivity.class);
        i.putExtra("EXTRA_NEED_REFRESH", needRefresh);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.getInstance().startActivity(activity, i);
    }

    /**
     * 跳转首页，并标记宝宝信息是否已更改
     *
     * @param activity
     * @param ischanged
     */
    public static void showHomePageActivityBabyInfoChanged(Context activity, boolean ischanged) {
        Intent i = new Intent(activity, HomePageActivity.class);
        i.putExtra("key_baby_info_changed", ischanged);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.getInstance().startActivity(activity, i);
    }

    /**
     * Defaults the logout flag to false so LoginActivity sees an ordinary start; the logout paths
     * below call the two-argument form with true.
     */
    public static void showLoginActivity(Activity activity) {
        showLoginActivity(activity, false);
    }

    public static void showLoginActivity(Activity activity, boolean isStartForLogout) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("EXTRA_START_LOGIN_FOR_LOGOUT", isStartForLogout);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    public static void showRegisterInputActivity(Activity activity) {
        showRegisterInputActivity(activity, null);
    }

    /**
     * phone may be null, which is what the one-argument overload passes; the extra is then stored
     * as null and the receiver gets null for EXTRA_PHONE.
     */
    public static void showRegisterInputActivity(Activity activity, String phone) {
        Intent i = new Intent(activity, RegisterInputVCodeActivity.class);
        i.putExtra("EXTRA_PHONE", phone);
        IntentUtils.getInstance().startActivity(activity, i);
    }

    /**
     * EXTRA_OUTPUT tells the camera app to write the full-size picture to f instead of returning
     * it in the result, so after result code 200 the caller reads the image from f. The URI is
     * built from f with Uri.fromFile.
     */
    public static void startToCameraActivity(Activity activity, File f) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        IntentUtils.getInstance().startActivityForResult(activity, intent, INTENT_IMAGE_CAMERA);
    }

    /**
     * ACTION_PICK over the external image collection lets the user choose an existing picture; the
     * chosen item's URI comes back as the result intent's data under code 201.
     */
    public static void startToMediaActivity(Activity activity) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        IntentUtils.getInstance().startActivityForResult(activity, intent, INTENT_IMAGE_MEDIA);
    }

    /**
     * The image is passed as a string under EXTRA_IMAGE, and the crop screen's outcome returns to
     * the caller with code 202.
     */
    public static void showCropImageActivity(Activity activity, String image) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("EXTRA_IMAGE", image);
        IntentUtils.getInstance().startActivityForResult(activity, intent, INTENT_IMAGE_CROPED);
    }

    /**
     * 调用安装程序，完成安装
     *
     * @param apkPath
     */
    public static void installApplication(String apkPath) {
        MLog.logd("start to install " + apkPath);
        // ACTION_VIEW with the APK MIME type hands the file to the system package installer.
        // Because the launch comes from the application object and not an Activity,
        // FLAG_ACTIVITY_NEW_TASK is required.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        GlobalApplication.mApp.startActivity(intent);
    }

    public static void openBrowser(String url) {
        // Opens url in whichever app handles ACTION_VIEW for that URI, with NEW_TASK because the
        // start comes from the application context. If no app can handle it, startActivity throws
        // ActivityNotFoundException, and nothing here catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.mApp.startActivity(intent);
    }

    public static void sendLoginBroadcast() {
        // Exceptions while sending are printed and swallowed, so the caller never sees a failure;
        // most other send methods below have no such guard.
        try {
            Intent Intent = new Intent();
            Intent.setAction("com.minonix.pudding.action.Login");
            GlobalApplication.mApp.sendBroadcast(Intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendRefreshGalleryBroadcast(String path) {
        try {
            // MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file at path, so a newly
            // saved picture or video shows up in gallery apps.
            Intent Intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Intent.setData(Uri.fromFile(new File(path)));
            GlobalApplication.mApp.sendBroadcast(Intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When directlogin is true the server call is skipped: the login screen opens with the logout
     * flag and local account data is wiped at once. Otherwise a progress view covers the server
     * logout request. Both the success and the error callback end on the login screen with account
     * data cleared, so a failed request still leaves the app signed out locally.
     */
    public static void logout(final Activity activity, final boolean directlogin) {
        // Runs before either branch, so notifications are cleared before any navigation happens.
        NotifyUtil.clearAllNotify();
        if (directlogin) {
            returnToLogin(activity);
        } else {
            JuanReqData data = new JuanReqData();

            // The progress view is tied to activity, and each callback hides it before doing
            // anything else.
            final ProgressView pgv = new ProgressView(activity, R.string.loggouting);
            pgv.show();
            ApiHelper.getInstance().logout(data, "IntentUtil", new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData response) {
                    pgv.hide();

                    // new Handler() binds to the looper of the thread running this callback. The
                    // 200 ms delay means the hide is applied before the login screen is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The login start is issued first, then the finishActivity broadcast
                            // goes out, and the account cache and shared preferences are cleared
                            // last. The broadcast goes through LocalBroadcastManager, so only
                            // receivers registered with it for that action see it.
                            showLoginActivity(activity, true);
                            LocalBroadcastManager
                                    .getInstance(GlobalApplication.mApp)
                                    .sendBroadcast(new Intent("com.minonix.pudding.action.receiver.finishActivity"));

                            AccountUtil.clearCache();
                            FileUtil.cleanSharedPreference();
                        }
                    }, 200);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pgv.hide();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The error path sends no finishActivity broadcast; it only opens
                            // login and clears the same state through returnToLogin.
                            returnToLogin(activity);
                        }
                    }, 200);
                }
            });
        }

    }

    /**
     * Shared tail used by the direct route and the error route: open login flagged as a logout,
     * then clear AccountUtil's cache and the shared preferences, in that order.
     */
    private static void returnToLogin(Activity activity) {
        showLoginActivity(activity, true);

        AccountUtil.clearCache();
        FileUtil.cleanSharedPreference();
    }

    /**
     * 显示升级弹框
     *
     * @param context
     * @param updateRsp
     */
    public static final void startUpgradeDialog(Context context, CheckUpdateRsp updateRsp,
                                                CheckMasterRsp masterUpdateRsp, Boolean isOnlyForceUpDate) {
        try {

            // Both response objects travel as extras, so their classes must fit one of putExtra's
            // object overloads, such as Serializable or Parcelable; a null response is stored as
            // null. NEW_TASK lets context be a non-Activity context. Any exception, including a
            // failure to start, is printed and swallowed.
            Intent intent = new Intent(context, UpgradeDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_CHECK_APP_UPDATE_DATA", updateRsp);
            intent.putExtra("EXTRA_CHECK_MASTER_UPDATE_DATA", masterUpdateRsp);
            // isOnlyForceUpDate is a boxed Boolean, so it matches putExtra's Serializable overload
            // rather than the boolean one; a null value is therefore stored as is instead of
            // failing on unboxing.
            intent.putExtra("KEY_IS_ONLY_FORCE_UOPDATE", isOnlyForceUpDate);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startMemberManagerActivity(Activity activity) {
        Intent intent = new Intent(activity, MemberManagerActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }


    public static void startSettingNomalActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingNomalActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void startHabitTrainingActivity(Activity activity) {
        Intent intent = new Intent(activity, HabitTrainingActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void showMsgCenterActivity(Activity activity) {
        Intent intent = new Intent(activity, MsgCenterActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void showGalleryActivity(Context context, ArrayList<String> urls, int currentItem) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // There is no putExtra overload for ArrayList<String>, so the list is attached through the
        // Serializable overload; the start position travels separately as an int.
        intent.putExtra("EXTRA_URLS", urls);
        intent.putExtra("EXTRA_CURRENT_ITEM", currentItem);
        IntentUtils.getInstance().startActivity(context, intent);
    }

    public static void showPicReviewActivity(Context context, ArrayList<String> urls) {
        Intent intent = new Intent(context, PicReviewActivity.class);
        intent.putExtra("EXTRA_URLS", urls);
        IntentUtils.getInstance().startActivity(context, intent);
    }

    public static void startAddBabyInfoActivity(Activity activity, int intentFlag) {
        // Passes null for sn, so EXTRA_MASTER_ID is present in the intent but holds null.
        startAddBabyInfoActivity(activity, intentFlag, null);
    }

    public static void startAddBabyInfoActivity(Activity activity, int intentFlag, String sn) {
        Intent intent = new Intent(activity, AddBabyInfoActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", intentFlag);
        intent.putExtra("EXTRA_MASTER_ID", sn);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    public static void showAgreementActivity(Activity activity, int intentFlag, boolean isClearTask) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        // intentFlag is stored under EXTRA_DISCLAIMER, and isClearTask is passed straight through
        // as the third argument of IntentUtils' startActivity.
        intent.putExtra("EXTRA_DISCLAIMER", intentFlag);
        IntentUtils.getInstance().startActivity(activity, intent, isClearTask);
    }

    public static void showHabitEditActivity(Activity activity, HabitData data) {
        Intent intent = new Intent(activity, HabitEditActivity.class);
        // For this to compile, HabitData must fit one of putExtra's object overloads, such as
        // Serializable or Parcelable; the edit screen reads it back under
        // EXTRA_HABIT_EDIT_CONTENT.
        intent.putExtra("EXTRA_HABIT_EDIT_CONTENT", data);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    public static void showPreLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, PreLoginActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    public static void showRegisterSuccessActivity(Activity activity) {
        Intent intent = new Intent(activity, RegisterSuccessActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent);
    }

    public static void showForgetPwdPhoneActivity(Activity activity) {
        Intent intent = new Intent(activity, ForgetPwdPhoneActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showOpinionActivity(Activity activity) {
        Intent intent = new Intent(activity, OpinionActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void showForgetPwdCodeActivity(Activity activity, String phone, String area) {
        // phone and area are both plain strings, stored under EXTRA_PHONE and EXTRA_AREA; the
        // register screen above also uses EXTRA_PHONE.
        Intent intent = new Intent(activity, ForgetPwdCodeActivity.class);
        intent.putExtra("EXTRA_PHONE", phone);
        intent.putExtra("EXTRA_AREA", area);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showPreAddPuddingActivity(Activity activity) {
        Intent intent = new Intent(activity, PreAddPuddingActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showSettingAboutActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingAboutActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showInfoActivity(Activity activity) {
        Intent intent = new Intent(activity, InfoActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showConfigAfterActivity(Activity activity) {
        Intent intent = new Intent(activity, ConfigAfterActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showAddSuccessActivity(Activity activity) {
        Intent intent = new Intent(activity, AddSuccessActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showSystemGalleryActivity(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivity(intent);
    }

    public static void showPuddingGalleryActivity(Activity activity, String launcher) {

        Intent intent = new Intent(activity, PuddingGalleryActivity.class);
        // launcher is stored under EXTRA_LAUNCHER_FROM; the detail screen and the video search
        // screen use the same key.
        intent.putExtra("EXTRA_LAUNCHER_FROM", launcher);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showPuddingGalleryDetailActivity(
            Activity activity,
            int position, ArrayList<MinonixImageEntity> list,
            String launcher) {

        Intent intent = new Intent(activity, PuddingGalleryDetailActivity.class);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_LAUNCHER_FROM", launcher);
        // putParcelableArrayListExtra only accepts a list of Parcelable items, so
        // MinonixImageEntity must be Parcelable; position goes in as a separate int extra.
        intent.putParcelableArrayListExtra("EXTRA_LIST", list);
        IntentUtils.getInstance().startActivity(activity, intent, false);
    }

    public static void showSystemVideoPlayerActivity(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "video/*");
        activity.startActivity(intent);
    }

    public static void showPuddingVideoPlayerActivity(Activity activity, String path) {
        // In-app player: path travels as a plain string under EXTRA_PATH, and the launch goes
        // directly through activity, not through IntentUtils.
        Intent intent = new Intent(activity, PuddingVideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_PATH", path);
        activity.startActivity(intent);
    }

    public static void showSystemWebVideoPlayerActivity(Activity activity, String path) {

        // Unlike the file variant, path is parsed as a URI, for example an http URL, rather than
        // wrapped as a file, and no extras are added.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri uri = Uri.parse(path);
        intent.setDataAndType(uri, "video/*");
        activity.startActivity(intent);

    }

    public static void showFamilyDynamicsActivity(Activity activity) {
        Intent intent = new Intent(activity, FamilyDynamicsActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void showFamilyDynamicsSettingActivity(Activity activity) {
        Intent intent = new Intent(activity, FamilyDynamicsSettingActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void showShareEntryActivity(
            Activity activity, String title, String content, String topic, String thumbPath,
            int ContentType, int MediaScene) {
        // Defaults the share type to 1 and forwards every other argument unchanged.
        showShareEntryActivity(activity, 1, title, content, topic, thumbPath, ContentType, MediaScene);
    }

    public static void showShareEntryActivity(
            Activity activity, int type, String title, String content, String topic, String thumbPath,
            int ContentType, int MediaScene) {
        // Extras are mapped by key, not by parameter name: content goes under EXTRA_DESC, topic
        // under EXTRA_CONTENT, MediaScene under EXTRA_LENGTH and type under share_ty0pe, and the
        // share screen must read these exact keys.
        Intent intent = new Intent(activity, ShareEntryActivity.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_DESC", content);
        intent.putExtra("EXTRA_CONTENT", topic);
        intent.putExtra("EXTRA_THUMB_PATH", thumbPath);
        intent.putExtra("EXTRA_CONTENTTYPE", ContentType);
        intent.putExtra("EXTRA_LENGTH", MediaScene);
        intent.putExtra("share_ty0pe", type);
        activity.startActivity(intent);
    }

    public static void showSettingSoundActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingSoundActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    public static void sendSensorMove() {
        // Each send method from here on broadcasts globally from the application object; receivers
        // match on the action string alone, and a few methods add extras.
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.sensor.move");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendMotionDetection() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.Motion.Detection");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendMainHome() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.push.main");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendMainHomeUrl() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.push.main.url");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverPushMsg() {

        Intent Intent = new Intent();

        Intent.setAction("com.minonix.pudding.action.receiver.push.msg");

        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverMasterUpdate() {

        Intent Intent = new Intent();

        Intent.setAction("com.minonix.pudding.action.MasterUpdated");

        GlobalApplication.mApp.sendBroadcast(Intent);

        MLog.logd("send broadcast:ACTION_BROADCAST_MASTER_UPDATED");
    }

    public static void sendReceiverMasterInvated(String addr) {

        Intent Intent = new Intent();

        Intent.setAction("com.minonix.pudding.action.MasterInvated");
        // addr goes under EXTRA_CONTENT, so receivers of MasterInvated read it from that key.
        Intent.putExtra("EXTRA_CONTENT", addr);

        GlobalApplication.mApp.sendBroadcast(Intent);

        MLog.logd("send broadcast:ACTION_BROADCAST_MASTER_INVATED");
    }

    public static void sendReceiverMasterRemoved() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.MasterRemoved");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverFinishHome() {

        Intent Intent = new Intent();

        Intent.setAction("com.minonix.pudding.action.FinishHome");

        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverHaveDevice() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.addNewDevice");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverNetChanged() {

        Intent Intent = new Intent();

        Intent.setAction("com.minonix.pudding.action.receiver.netChanged");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverUpdateMasterDetail() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverUpdateSetting() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.updateSetting");
        GlobalApplication.mApp.sendBroadcast(Intent);

    }

    public static void sendReceiverMasterOnline() {

        Intent Intent = new Intent();
        // Online and offline, hall open and close, and auto-defence on and off are separate
        // actions with no extras, so a receiver learns the state from the action alone.
        Intent.setAction("com.minonix.pudding.action.receiver.masterOnline");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverMasterOffline() {

        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.masterOffline");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverHallOpen() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.hallOpen");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverHallClose() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.hallClose");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverAutoDefenceOn() {
        Intent Intent = new Intent();
        Intent.setAction("com.minonix.pudding.action.receiver.autoDefenceOn");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverAutoDefenceOff() {
        Intent Intent = new Intent();
        // This action ends in uppercase OFF, and action matching is case-sensitive, so a receiver
        // must register with exactly this string.
        Intent.setAction("com.minonix.pudding.action.receiver.autoDefenceOFF");
        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverUpdateMasterStatus() {

        Intent Intent = new Intent();

        // Both overloads share this action; only the int form adds EXTRA_PUSH_ID, so receivers get
        // no EXTRA_PUSH_ID from the no-argument form.
        Intent.setAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");

        GlobalApplication.mApp.sendBroadcast(Intent);
    }

    public static void sendReceiverUpdateMasterStatus(int type) {

        Intent Intent = new Intent();

        Intent.setAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");

        Intent.putExtra("EXTRA_PUSH_ID", type);

        GlobalApplication.mApp.sendBroadcast(Intent);

    }

    public static void sendReceiverSkillUpdate(String id, int value) {
        Intent intent = new Intent();
        intent.setAction("com.minonix.pudding.action.receiver.updateSkillDownload");
        intent.putExtra("EXTRA_UPDATE_SKILL_NAME", id);
        // value is multiplied by 3.6 and truncated to an int: 50 becomes 180, 100 becomes 360, and
        // 33 becomes 118 because 118.8 is cut down.
        intent.putExtra("EXTRA_UPDATE_SKILL_VALUE", (int) (value * 3.6));
        GlobalApplication.mApp.sendBroadcast(intent);

    }

    public static void sendReceiverTokenInvalid() {
        // Both token broadcasts set EXTRA_LOGOUT to true and differ only in action, so a receiver
        // can tell the timeout case from the has_other_login case by action alone.
        Intent intent = new Intent("com.minonix.pudding.action.token.timeout");
        intent.putExtra("EXTRA_LOGOUT", true);
        GlobalApplication.mApp.sendBroadcast(intent);
    }

    public static void sendReceiverTokenInvalidWithHasOtherLogin() {
        Intent intent = new Intent("com.minonix.pudding.action.token.has_other_login");
        intent.putExtra("EXTRA_LOGOUT", true);
        GlobalApplication.mApp.sendBroadcast(intent);
    }

    public static void sendMasgterIsOldVersion() {
        // Neither device-version broadcast nor the dormant broadcast below carries extras.
        Intent intent = new Intent("com.minonix.pudding.action.receiver.master.is.older.version");
        GlobalApplication.mApp.sendBroadcast(intent);
    }

    public static void sendMasgterIsDormantPosted() {
        Intent intent = new Intent("com.minonix.pudding.action.receiver.master.is.dormant.posted");
        GlobalApplication.mApp.sendBroadcast(intent);
    }

    /**
     * 夜间模式设置更新
     */
    public static void sendReceiverNightModeUpdate() {
        GlobalApplication.mApp.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.nightmodeupdate"));
        MLog.logd("send broadcast:ACTION_BROADCAST_NIGHT_MODE_UPDATE");
    }

    /**
     * 刷新homepageCenter adapter LocalBroadcastManager
     */
    public static void sendReceiverHomePageCenterAdapterUpdate() {

        Intent Intent = new Intent();
        Intent.setAction("BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT");
        // Sent through LocalBroadcastManager, unlike the sends around it, so only receivers
        // registered with LocalBroadcastManager for this action get it; a receiver registered
        // through a Context would never see it.
        LocalBroadcastManager.getInstance(GlobalApplication.mApp).sendBroadcast(Intent);
        MLog.logd("send broadcast:ACTION_BROADCAST_NIGHT_MODE_UPDATE");
    }
    /**
     * 引导框显示
     */
    public static void sendReceiverHomePageCenterShowOperation() {

        Intent Intent = new Intent();
        Intent.setAction("BROADCAST_GUIDE_SHOWED");
        // Global, unlike the adapter-refresh broadcast above, so receivers for it must register
        // through a Context rather than LocalBroadcastManager.
        GlobalApplication.mApp.sendBroadcast(Intent);
        MLog.logd("send broadcast:BROADCAST_GUIDE_SHOWED");
    }

    public static void startNetworkService(Context context) {

        // The network helpers only forward to NetWorkBroadCastReceiver.sendNetWorkBroadCast, and
        // the three-argument form below passes null for logStr.
        NetWorkBroadCastReceiver.sendNetWorkBroadCast(context);
    }

    public static void startNetworkService(Context context, int logType, boolean isUserLog) {
        startNetworkService(context, logType, isUserLog, null);
    }

    public static void startNetworkService(Context context, int logType, boolean isUserLog, String logStr) {

        NetWorkBroadCastReceiver.sendNetWorkBroadCast(context, logType, isUserLog, logStr);
    }

    public static void startQueAndAnsActivity(Activity activity, ResponseListData responseListData) {

        Intent intent = new Intent(activity, QueAndAnsActivity.class);
        // Request code 0 is used, so the result reaches the caller's onActivityResult with
        // requestCode 0. ResponseListData must fit one of putExtra's object overloads.
        intent.putExtra("EXTRA_RESPONSELIST_DATA", responseListData);
        IntentUtils.getInstance().
                startActivityForResult(activity, intent, 0);
    }

    public static void startNearTTSActivity(Activity activity) {

        Intent intent = new Intent(activity, NearTTSActivity.class);
        IntentUtils.getInstance().
                startActivity(activity, intent, true);

    }


    public static void startQueAndAnswerListActivity(Activity activity) {

        Intent intent = new Intent(activity, QueAndAnswerListActivity.class);
        IntentUtils.getInstance().
                startActivity(activity, intent, true);

    }

    public static void startConfigWifiFirstActivity(Activity activity, int flag) {

        Intent intent = new Intent(activity, ConfigWifiFirstActivity.class);
        // Each wifi setup screen passes the same EXTRA_INIT_FLAG along, and the third, fourth and
        // fifth screens also carry the SSID and password as plain string extras.
        intent.putExtra("EXTRA_INIT_FLAG", flag);
        IntentUtils.getInstance().
                startActivity(activity, intent);
    }

    public static void startConfigWifiSecondActivity(Activity activity, int flag) {

        Intent intent = new Intent(activity, ConfigWifiSecondActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", flag);
        IntentUtils.getInstance().
                startActivity(activity, intent);
    }

    public static void startConfigWifiThirdActivity(Activity activity, int flag, String ssid, String pwd) {

        Intent intent = new Intent(activity, ConfigWifiThirdActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", flag);
        intent.putExtra("EXTRA_WIFI_SSID", ssid);
        intent.putExtra("EXTRA_WIFI_PWD", pwd);
        IntentUtils.getInstance().
                startActivity(activity, intent);

    }

    public static void startConfigWifiFourthActivity(Activity activity, int flag, String ssid, String pwd) {

        Intent intent = new Intent(activity, ConfigWifiFourthActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", flag);
        intent.putExtra("EXTRA_WIFI_SSID", ssid);
        intent.putExtra("EXTRA_WIFI_PWD", pwd);
        IntentUtils.getInstance().
                startActivity(activity, intent);

    }

    public static void startConfigWifiFifthActivity(Activity activity, int flag, String ssid, String pwd) {

        Intent intent = new Intent(activity, ConfigWifiFifthActivity.class);
        intent.putExtra("EXTRA_INIT_FLAG", flag);
        intent.putExtra("EXTRA_WIFI_SSID", ssid);
        intent.putExtra("EXTRA_WIFI_PWD", pwd);
        IntentUtils.getInstance().
                startActivity(activity, intent);

    }

    //搜视频
    public static void startMinonixVideoActivity(Activity activity) {

        Intent intent = new Intent(activity, MinonixVideoActivity.class);
        IntentUtils.getInstance().
                startActivity(activity, intent, true);
    }

    public static void startMinonixVideoActivity(Activity activity, String from) {

        Intent intent = new Intent(activity, MinonixVideoActivity.class);
        // from is stored under EXTRA_LAUNCHER_FROM, while the one-argument form above leaves that
        // key out of the intent.
        intent.putExtra("EXTRA_LAUNCHER_FROM", from);
        IntentUtils.getInstance().
                startActivity(activity, intent, true);
    }

    public static void startPlayListActivity(Activity activity, HomePageCenterData data) {
        // The Activity and Context overloads below have identical bodies; for an Activity argument
        // Java picks the Activity version because it is more specific. Both pass true to
        // IntentUtils and default isFromCollection to false.
        startPlayListActivity(activity, data, false);
    }

    public static void startPlayListActivity(Activity activity, HomePageCenterData data, boolean isFromCollection) {
        Intent intent = new Intent(activity, PlayListActivity.class);
        // Bundle.putParcelable only accepts a Parcelable, so HomePageCenterData must be
        // Parcelable. putExtras copies the bundle's entries into the intent, so the data is read
        // back directly under EXTRA_PLAY_DATA.
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_PLAY_DATA", data);
        intent.putExtras(b);
        intent.putExtra("key_form_collection", isFromCollection);
        IntentUtils.getInstance().
                startActivity(activity, intent, true);
    }

    public static void startPlayListActivity(Context activity, HomePageCenterData data) {
        startPlayListActivity(activity, data, false);
    }

    public static void startPlayListActivity(Context activity, HomePageCenterData data, boolean isFromCollection) {
        Intent intent = new Intent(activity, PlayListActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_PLAY_DATA", data);
        intent.putExtras(b);
        intent.putExtra("key_form_collection", isFromCollection);
        IntentUtils.getInstance().
                startActivity(activity, intent, true);
    }

    public static void startPlayPageActivity(Activity activity, HomePageCenterData data) {

        // This chain fills in defaults one argument at a time: category null, then the three
        // from-flags false, then KEY_FORM_TYPE 0. startPlayPageActivity(a, d) therefore ends with
        // a null category, FORM_COLLECTION, FORM_LIST and FORM_HOMEPAGE all false, and type 0.
        startPlayPageActivity(activity, data, null);
    }

    public static void startPlayPageActivity(Activity activity, HomePageCenterData data, String category) {

        startPlayPageActivity(activity, data, category, false);
    }

    public static void startPlayPageActivity(Activity activity, HomePageCenterData data, String category, boolean isFromCollection) {

        startPlayPageActivity(activity, data, category, isFromCollection, false);
    }

    public static void startPlayPageActivity(Activity activity, HomePageCenterData data, String category, boolean isFromCollection, boolean isFromList) {

        startPlayPageActivity(activity, data, category, isFromCollection, isFromList, false);
    }

    public static void startPlayPageActivity(Activity activity, HomePageCenterData data, String category, boolean isFromCollection, boolean isFromList, boolean isFromhomepage) {

        startPlayPageActivity(activity, data, category, isFromCollection, isFromList, isFromhomepage, 0);
    }

    public static void startPlayPageActivity(Activity activity, HomePageCenterData data, String category, boolean isFromCollection, boolean isFromList, boolean isFromhomepage, int type) {

        // The full form sets every key the PlayPage launchers use. KEY_FORM_TYPE is 0 from the
        // default chain, 4 and 5 from the two wrappers below, and 1, 2 and 3 from the morning,
        // night and children-history builders.
        Intent intent = new Intent(activity, PlayPageActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_PLAY_DATA", data);
        intent.putExtras(b);
        intent.putExtra("EXTRA_PLAY_CATEGORY_NAME", category);
        intent.putExtra("FORM_COLLECTION", isFromCollection);
        intent.putExtra("FORM_LIST", isFromList);
        intent.putExtra("FORM_HOMEPAGE", isFromhomepage);
        intent.putExtra("KEY_FORM_TYPE", type);
        IntentUtils.getInstance().
                startActivity(activity, intent);
    }

    public static void startPlayPageActivityInterStoroy(Activity activity, HomePageCenterData data, String category, boolean isFromCollection, boolean isFromList, boolean isFromhomepage) {

        // Same as the full form with KEY_FORM_TYPE fixed at 4; the next wrapper fixes it at 5.
        startPlayPageActivity(activity, data, category, isFromCollection, isFromList, isFromhomepage, 4);
    }

    public static void startPlayPageActivityPuddingHistory(Activity activity, HomePageCenterData data, String category, boolean isFromCollection, boolean isFromList, boolean isFromhomepage) {

        startPlayPageActivity(activity, data, category, isFromCollection, isFromList, isFromhomepage, 5);
    }

    //早安故事
    public static void startPlayPageActivityMorning(Activity activity, HomePageCenterData data, String category) {

        // Builds the intent itself with KEY_FORM_TYPE 1 and sets none of the FORM_* flags, so
        // those keys are absent from the intent.
        Intent intent = new Intent(activity, PlayPageActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_PLAY_DATA", data);
        intent.putExtras(b);
        intent.putExtra("EXTRA_PLAY_CATEGORY_NAME", category);
        intent.putExtra("KEY_FORM_TYPE", 1);
        IntentUtils.getInstance().
                startActivity(activity, intent);
    }


    public static void startAlarmPlayPageActivityNight(Activity activity, HomePageCenterData data, String category) {

        // Same shape as the morning builder, but with KEY_FORM_TYPE 2.
        Intent intent = new Intent(activity, PlayPageActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_PLAY_DATA", data);
        intent.putExtras(b);
        intent.putExtra("EXTRA_PLAY_CATEGORY_NAME", category);
        intent.putExtra("KEY_FORM_TYPE", 2);
        IntentUtils.getInstance().
                startActivity(activity, intent);
    }

    public static void startAlarmPlayPageActivityChildrenHistory(Activity activity, HomePageCenterData data, String category, boolean isfromHomePage) {

        // Adds FORM_HOMEPAGE from isfromHomePage and sets KEY_FORM_TYPE 3; FORM_COLLECTION and
        // FORM_LIST stay absent.
        Intent intent = new Intent(activity, PlayPageActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("EXTRA_PLAY_DATA", data);
        intent.putExtras(b);
        intent.putExtra("EXTRA_PLAY_CATEGORY_NAME", category);
        intent.putExtra("FORM_HOMEPAGE", isfromHomePage);
        intent.putExtra("KEY_FORM_TYPE", 3);
        IntentUtils.getInstance().
                startActivity(activity, intent);
    }

    public static void startRequestVideoActivity(Context context, String stype, String videoId) {
        Intent intent = new Intent(context, RequestVideoActivity.class);
        // NEW_TASK lets a non-Activity context start this screen; stype goes under EXTRA_TITLE and
        // videoId under EXTRA_MASTER_ID.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TITLE", stype);
        intent.putExtra("EXTRA_MASTER_ID", videoId);
        IntentUtils.getInstance().
                startActivity(context, intent);
    }

    public static void sendMasterUpdateSuccessBroadCast(Context context, String featureScope) {
        // Sent from the given context rather than the application object. featureScope rides along
        // as EXTRA_MASTER_UPDATE_FEATURE, while the failure broadcast below carries no extras.
        Intent intent = new Intent("com.minonix.pudding.action.receiver.master.force_update_success");
        intent.putExtra("EXTRA_MASTER_UPDATE_FEATURE", featureScope);
        context.sendBroadcast(intent);
    }

    public static void sendMasterUpdateFailedBroadCast(Context context) {
        Intent intent = new Intent("com.minonix.pudding.action.receiver.master.force_update_failed");
        context.sendBroadcast(intent);
    }
}
