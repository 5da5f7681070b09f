/*
 * Collects unrelated helpers used across the app: error mapping, dp conversion, phone and
 * time-window parsing, soft-keyboard control, battery bands, push startup, asset reading and
 * process-name lookup. Two helpers talk to the server. setPuddingVolume sends a master command and
 * updates the cached master on success. getMasterUpdateFeature fetches update notes and always
 * ends in an update-success broadcast. isMasterUpdateing reads the start time that
 * SharedPreferencesUtil stores per master and treats it as expired after ten minutes.
 */
package com.minonix.pudding.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.xiaocan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jc.sky.SKYHelper;

/**
 * 通用工具方法
 */
public class Util {
    private static final String TAG = "Util";
    /**
     * 主机升级超过这个时长仍未收到结果，视为升级结束
     */
    private static final long MASTER_UPDATE_TIMEOUT = 10 * 60 * 1000;

    /**
     * Callback for setPuddingVolume. onSuccess receives the value that was sent, not a value read
     * back from the device.
     */
    public interface OnPuddingVolume {
        void onSuccess(double volume);

        void onFailed();
    }

    /**
     * 接口错误转成 ApiException：无网络或超时为 -502，其它非 ApiException 的错误返回 null
     */
    public static ApiException getApiException(VolleyError error) {
        // An ApiException is returned as is, so codes reported by the server are not lost.
        if (error instanceof ApiException) {
            return (ApiException) error;
        }
        // No-connection and timeout errors both map to the same bad-network code and its message.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return new ApiException(ErrorCodeData.NET_BAD_CODE, ErrorCodeData.getErrorMsg(ErrorCodeData.NET_BAD_CODE));
        }
        // Any other Volley error yields null, so callers must check before use.
        return null;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive sizes. For
        // example, 10dp at density 1.5 gives 15.5 → 15, and 3dp gives 5.0 → 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2pxInt(float dip) {
        return dip2px(GlobalApplication.mApp, dip);
    }

    /**
     * 去掉空格和开头的 +86
     */
    public static String getPhone(String phone) {
        // phone must not be null. "+86 123 4567" becomes "1234567", while a number without the
        // prefix only loses its spaces.
        String p = phone.replace(" ", "");
        return p.startsWith("+86") ? p.substring(3) : p;
    }

    /**
     * 界面已结束或销毁时返回 true，迟到的回调据此丢弃
     */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static void enableBtn(View view, int background) {
        view.setEnabled(true);
        view.setBackgroundResource(background);
    }

    public static void disableBtn(View view) {
        view.setEnabled(false);
        // Disabling swaps in a fixed disabled drawable, so enableBtn needs the normal background
        // passed back in.
        view.setBackgroundResource(R.drawable.sel_btn_disable);
    }

    public static void toggleInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard: shows it if hidden and hides it if shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 通知媒体库扫描文件，文件存在时返回 true
     */
    public static boolean updateGallery(String path, Context context) {
        // No broadcast is sent for an empty path or a file that does not exist.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        IntentUtil.sendRefreshGalleryBroadcast(path);
        return true;
    }

    /**
     * 应用有界面在前台
     */
    public static boolean isOpen() {
        // Relies on SKYHelper's screen helper tracking the current activity. Null means no screen
        // of this app is current.
        return SKYHelper.screenHelper().getCurrentActivity() != null;
    }

    /**
     * 启动推送服务，api key 取自 manifest 的 meta-data "api_key"
     */
    public static void startPush(Context context) {
        String apiKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            apiKey = meta != null ? meta.getString("api_key") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Push is started even when the key could not be read, in which case the key is null.
        PushManager.startWork(context, 0, apiKey);
    }

    /**
     * 设置当前主机的音量
     */
    public static void setPuddingVolume(Context context, final double value, final OnPuddingVolume listener) {
        // Captured before the request, so the reply updates the master that was targeted even if
        // the current master changes meanwhile.
        final String masterId = AccountUtil.getCurrentMasterId();
        Map<String, Object> data = new HashMap<>();
        data.put("mainctl", masterId);
        data.put("volume", value);
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        cmd.setAction("VoiceServer/setVolume");
        cmd.setData(data);
        ApiHelper.getInstance().sendMasterCmd(cmd, TAG, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                // The cached master is updated only if it is still known. listener.onSuccess runs
                // either way, so listener must not be null.
                MasterDetail master = AccountUtil.getMasterById(masterId);
                if (master != null) {
                    master.setVolume(value);
                    AccountUtil.setMasterDetail(master);
                }
                listener.onSuccess(value);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed();
            }
        });
    }

    public static boolean isLowBarrery(int battery) {
        // Battery bands are low 0 to 19, mid 20 to 59 and high 60 to 100. For example, 20 is mid,
        // 60 is high, and -1 or 101 fall in no band.
        return battery >= 0 && battery < 20;
    }

    public static boolean isMidBarrery(int battery) {
        return battery >= 20 && battery < 60;
    }

    public static boolean isHeightBarrery(int battery) {
        return battery >= 60 && battery <= 100;
    }

    /**
     * 记录了升级开始时间且未超时
     */
    public static boolean isMasterUpdateing() {
        long start = SharedPreferencesUtil.getMasterUpdingStartTime();
        // A start of 0 means no update is recorded. Otherwise the limit is 600000 ms: a start 5
        // minutes ago is still updating, and one 11 minutes ago is not.
        return start > 0 && System.currentTimeMillis() - start < MASTER_UPDATE_TIMEOUT;
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * now 是否在 [start, end) 内，时间为 "HH:mm"；end 不大于 start 时跨过午夜
     */
    public static boolean isCurrentTimeSection(String now, String start, String end) {
        int n = DateUtil.toMinutes(now), s = DateUtil.toMinutes(start), e = DateUtil.toMinutes(end);
        // A negative result from DateUtil.toMinutes marks an unparsable time, and any such input
        // gives false.
        if (n < 0 || s < 0 || e < 0) {
            return false;
        }
        // When s < e the window lies within one day; otherwise it wraps past midnight. With s 1320
        // and e 420, n 1410 or 100 is inside and 720 is not. Equal s and e make the test true for
        // every n.
        return s < e ? (n >= s && n < e) : (n >= s || n < e);
    }

    public static void installFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is passed as a file URI with the package-archive MIME type, so the system's
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static int getViewWidth(View view) {
        // UNSPECIFIED used as a whole spec means no size limit. This gives the view's wanted size,
        // not its laid-out size, and it overwrites the view's measured size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returns an empty string if the package info cannot be read.
            return "";
        }
    }

    /**
     * 向服务器取当前主机的升级说明，然后发送升级成功广播
     */
    public static void getMasterUpdateFeature(final Context context) {
        new UpdateModel(new OnUpdateSimpleLister() {
            @Override
            public void onCheckMasterMaxVersionSuccess(GetMasterMaxVersionRsp response) {
                StringBuilder sb = new StringBuilder();
                // Each non-empty feature is kept in module order and joined with CRLF. For
                // example, features "A", "" and "B" give "A\r\nB", and no modules give an empty
                // string.
                if (response != null && response.getData() != null && response.getData().getModules() != null) {
                    for (GetMasterMaxVersionRsp.UpdateModules module : response.getData().getModules()) {
                        if (!TextUtils.isEmpty(module.getFeature())) {
                            sb.append(sb.length() > 0 ? "\r\n" : "").append(module.getFeature());
                        }
                    }
                }
                IntentUtil.sendMasterUpdateSuccessBroadCast(context, sb.toString());
            }

            @Override
            public void onCheckMasterMaxVersionFailed(VolleyError error) {
                // On failure the same success broadcast is still sent with null notes, so
                // receivers hear back either way.
                IntentUtil.sendMasterUpdateSuccessBroadCast(context, null);
            }
        }).getMasterMaxVersion();
    }

    public static String getFromAssets(Context context, String fileName) {
        try {
            // Returns null if the asset cannot be opened or read.
            return readAll(context.getAssets().open(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads to the end in 4 KB chunks and decodes once at the end, so multi-byte UTF-8 characters
     * split across chunks stay intact. The stream is closed even on error.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 当前进程名，可在 Application 创建前调用
     */
    public static String getCurrentProcessName() {
        // From Android P the platform call gives the name directly. An empty result falls back to
        // the proc file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        try {
            // /proc/self/cmdline holds the process arguments separated by NUL bytes, and the first
            // one is the process name. Any failure gives an empty string.
            return readAll(new FileInputStream("/proc/self/cmdline")).trim().split("\0")[0];
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurProcessName(Context context) {
        // The context is not used.
        return getCurrentProcessName();
    }
}
