/*
 * Downloads an update APK, shows its progress in a notification, and installs it once the file's
 * MD5 matches the expected hash. A static URL records the download in progress, so a second start
 * with the same URL only shows a toast. The URL is cleared on success or failure. All three
 * download callbacks share one notification builder and notification id 105. On failure the
 * notification becomes a retry that restarts this service with the same URL and hash.
 */
package com.minonix.pudding.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.juan.commonapi.secure.MD5Util;
import com.lidroid.xutils.exception.HttpException;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.util.DownloadUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;

import java.io.File;
import java.net.HttpURLConnection;

public class UpdateDownloadService extends Service {

    /**
     * Static so it outlives the service instance. It is non-empty only while a download started
     * here has neither succeeded nor failed.
     */
    private static String currentDownloadUrl = null;
    private NotificationCompat.Builder progressBuilder;
    private String expectedMd5;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.logd("UpdateDownloadService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With Service's default return value, the system can restart a killed service and deliver
        // a null intent. Such a start carries no URL, so the service stops.
        if (null==intent){
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        String newUrl = intent.getStringExtra("EXTRA_APP_DOWNLOAD_URL");
        expectedMd5 = intent.getStringExtra("extra_md5");
        // A new builder and hash are taken on every start, including one with a repeated URL, so
        // the callbacks of a running download report through the newest builder.
        progressBuilder = NotifyUtil.showProgressNotifier(getResources().getString(R.string.title_download_apk), getResources().getString(R.string.progress_start_download), true);
        MLog.logi("UpdateDownloadService", "currentDownloadingUrl:" + currentDownloadUrl + "     newUrl:" + newUrl);
        // Util.isEmpty guards the equals call. A first or different URL replaces the current one
        // and starts a download.
        if (!Util.isEmpty(currentDownloadUrl) &&currentDownloadUrl.equals(newUrl)) {
            Toaster.show(R.string.update_repeat_download_tips);
        } else {
            Toaster.show(R.string.update_tips);
            currentDownloadUrl = newUrl;
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void startDownload() {
        final String path = FileUtil.getUpdateApkFilePath();
        if (Util.isEmpty(currentDownloadUrl)) {
            MLog.logd("UpdateDownloadService", "download apk url is null");
            return;
        }
        // The URL is trimmed before use, and the APK is written under a fixed file name into the
        // update path.
        DownloadUtil.download(this, currentDownloadUrl.trim(), "365family.apk",
                path, new DownloadUtil.DownloadCallback() {
                    @Override
                    public void success() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(FileUtil.getUpdateApkFilePath())), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Request code 5 with FLAG_UPDATE_CURRENT keeps a single install
                            // PendingIntent whose extras are replaced on each success.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            progressBuilder.setContentText(getString(R.string.update_app_success))
                                    .setProgress(0, 0, false)
                                    .setContentIntent(pendingIntent);
                            // Progress, success and failure all use notification id 105, so each
                            // replaces the last. The install intent is posted before the hash
                            // check and withdrawn if the check fails.
                            NotifyUtil.mNotificationManager.notify(105, progressBuilder.build());
                            String localApkFilePath = FileUtil.getUpdateApkFilePath();
                            String currentMD5 = MD5Util.getInstance().getFileHash(localApkFilePath);
                            MLog.logd("UpdateDownloadService", "[UpdateDownloadService] local md5:" + currentMD5 + " serverMD5:" + expectedMd5);
                            File file = new File(localApkFilePath);
                            // Installs only when the file exists and its hash matches the expected
                            // one, ignoring case. Otherwise the file is deleted and notification
                            // 105 is cancelled. In both cases the URL is then cleared and the
                            // service stops.
                            if (file.exists() && expectedMd5.equalsIgnoreCase(currentMD5)) {
                                Util.installFile(getApplicationContext(), path);
                                MLog.logd("UpdateDownloadService", "[UpdateDownloadService] md5 match! go install!");
                            } else {
                                MLog.logd("UpdateDownloadService", "[UpdateDownloadService] md5 not match! delete!");
                                Toaster.show("文件异常!");
                                file.delete();
                                NotifyUtil.mNotificationManager.cancel(105);
                            }
                            currentDownloadUrl = null;
                            UpdateDownloadService.this.stopSelf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(HttpException e, String msg) {
                        try {
                            MLog.logd("download failed:" + msg + ";exception:" + (e == null ? null : e.getMessage() + ";" + e.getExceptionCode()));
                            // A 500 from the server gets the title mapped from that code. Every
                            // other failure, including one with a null exception, gets the generic
                            // failed title.
                            if (e != null && HttpURLConnection.HTTP_INTERNAL_ERROR == e.getExceptionCode()) {//服务器内部错误
                                progressBuilder.setContentTitle(ErrorCodeData.getErrorMsg(HttpURLConnection.HTTP_INTERNAL_ERROR));
                            } else {
                                progressBuilder.setContentTitle(getString(R.string.progress_download_title_failed));
                            }

                            Intent retry = new Intent(GlobalApplication.mApp, UpdateDownloadService.class);
                            // The URL and hash are copied into the retry intent before
                            // currentDownloadUrl is cleared below. Because the URL is cleared,
                            // tapping retry starts a fresh download instead of hitting the repeat
                            // check.
                            retry.putExtra("EXTRA_APP_DOWNLOAD_URL", currentDownloadUrl);
                            retry.putExtra("extra_md5", expectedMd5);
                            PendingIntent errorIntent = PendingIntent.getService(GlobalApplication.mApp, 105, retry, PendingIntent.FLAG_UPDATE_CURRENT);
                            progressBuilder.setContentText(getString(R.string.progress_download_failed))
                                    .setProgress(0, 0, false)
                                    .setContentIntent(errorIntent);
                            NotifyUtil.mNotificationManager.notify(105, progressBuilder.build());
                            currentDownloadUrl = null;
                            //下载失败删除时间，下次APP运行时，可以再下载一次
                            SharedPreferencesUtil.setLongValue("key_last_check_update", 0);
                            UpdateDownloadService.this.stopSelf();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void downloading(long total, long current, boolean isUploading) {
                        try {
                            // Progress is an integer percent kept within 1 to 100. Example: total
                            // 2000 and current 500 give 25; current 0 gives 0, which is shown as
                            // 1; current above total is capped at 100.
                            if (total <= 0 || current < 0) {
                                return;
                            }
                            //当传输字节不为0 传输总大小为0，则判断为内部逻辑错误
                            long progress = (total == 0) ? 99 : ((100 * current) / total);
                            progress = progress <= 100 ? progress : 100;
                            progress = progress == 0 ? 1 : progress;
                            MLog.logd("UpdateDownloadService", "downloading apk,current progress:" + current + ",total progress:" + total + ",progress:" + progress);
                            progressBuilder.setProgress(100, (int) progress, false)
                                    .setContentText(getString(R.string.progress_download_progree, (int) progress) + "%");
                            NotifyUtil.mNotificationManager.notify(105, progressBuilder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
