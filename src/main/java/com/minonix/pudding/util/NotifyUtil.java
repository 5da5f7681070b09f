/*
 * Posts status-bar notifications on the "pudding" channel through one shared NotificationManager.
 * Each show method builds an Intent for the tap target and hands it to the private notify. notify
 * gives every notification a fresh id, wraps the Intent in a PendingIntent and posts an
 * auto-cancelling notification titled with the app name. The progress notification instead uses
 * one fixed id and returns its builder to the caller. The channel is created in a static block, so
 * it exists before any method here can post.
 */
package com.minonix.pudding.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.RequestVideoActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.data.Msg;
import com.minonix.pudding.xiaocan.R;

/**
 * 通知栏消息，全部经 mNotificationManager 发出
 */
public class NotifyUtil {
    private static final String CHANNEL_ID = "pudding";
    /**
     * Because this id is fixed, each showProgressNotifier call replaces the previous progress
     * notification rather than adding another.
     */
    private static final int PROGRESS_ID = 105;
    /**
     * Next id handed out by notify. It is read and incremented only inside the synchronized
     * notify, so concurrent callers get distinct ids starting at 1000.
     */
    private static int nextId = 1000;

    public static NotificationManager mNotificationManager =
            (NotificationManager) GlobalApplication.mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    static {
        // Channels exist only from Android O. On those versions a notification on an uncreated
        // channel is not shown, so this must run before the first post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    GlobalApplication.mApp.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 点击打开首页
     */
    public static void showBaseNotifier(Msg msg) {
        notify(msg.getContent(), new Intent(GlobalApplication.mApp, HomePageActivity.class));
    }

    /**
     * 点击打开消息中的网址
     */
    public static void showBaseNotifierToH5(Msg msg) {
        // An empty or missing URL gives a null Intent, so the notification still shows but does
        // nothing on tap.
        notify(msg.getContent(), TextUtils.isEmpty(msg.getUrl()) ? null
                : new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getUrl())));
    }

    /**
     * 点击打开消息中心
     */
    public static void showBaseNotifierToMsgCenter(Msg msg) {
        notify(msg.getContent(), new Intent(GlobalApplication.mApp, MsgCenterActivity.class));
    }

    /**
     * 点击打开视频请求
     */
    public static void showBaseNotifierToVideo(Msg msg) {
        Intent intent = new Intent(GlobalApplication.mApp, RequestVideoActivity.class);
        // The same text is used both as the notification body and as the EXTRA_TITLE extra.
        intent.putExtra("EXTRA_TITLE", msg.getContent());
        intent.putExtra("EXTRA_MASTER_ID", msg.getMasterId());
        notify(msg.getContent(), intent);
    }

    /**
     * 点击打开家庭动态
     */
    public static void showBaseNotifierToFalimyDynamics(Msg msg) {
        notify(msg.getContent(), new Intent(GlobalApplication.mApp, FamilyDynamicsActivity.class));
    }

    /**
     * 只显示，点击无动作
     */
    public static void showOnlyNotifier(String text) {
        notify(text, null);
    }

    /**
     * 进度通知，以 105 发出并返回其 Builder 以便更新
     */
    public static NotificationCompat.Builder showProgressNotifier(String title, String text, boolean ongoing) {
        // A max of 100 with current 0 and indeterminate false starts a determinate bar at zero. To
        // move the bar, the caller updates the returned builder's progress and reposts it under
        // the same id.
        NotificationCompat.Builder builder = builder(title, text).setOngoing(ongoing).setProgress(100, 0, false);
        mNotificationManager.notify(PROGRESS_ID, builder.build());
        return builder;
    }

    public static void clearAllNotify() {
        // Removes every notification this app posted, including the progress one.
        mNotificationManager.cancelAll();
    }

    private static NotificationCompat.Builder builder(String title, String text) {
        // Shared base for both posting paths. The timestamp is taken when the builder is made, not
        // when it is posted.
        return new NotificationCompat.Builder(GlobalApplication.mApp, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis());
    }

    private static synchronized void notify(String text, Intent intent) {
        // The id is also the PendingIntent request code below, so each notification keeps its own
        // Intent. With one shared code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier
        // pending notifications.
        int id = nextId++;
        NotificationCompat.Builder builder = builder(GlobalApplication.mApp.getString(R.string.app_name), text)
                .setAutoCancel(true);
        if (intent != null) {
            // The Intent is launched through a PendingIntent from the application context rather
            // than from an activity, so it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE stops the wrapped Intent from being filled in when it is sent.
            // FLAG_UPDATE_CURRENT refreshes the extras if a request code is reused.
            builder.setContentIntent(PendingIntent.getActivity(GlobalApplication.mApp, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        mNotificationManager.notify(id, builder.build());
    }
}
