/*
 * Tests the app-update flow against the test server. server.setNewestApp sets the newest version
 * code, name, forced flag, notes and file bytes. The About screen compares that version, the
 * update dialog confirms it, and UpdateDownloadService downloads the file, checks it against an
 * MD5 extra, notifies and starts the installer. The service is started by hand so that its replies
 * wait on the main looper until the test runs it. Results are read from notification 105 on
 * NotifyUtil's manager and from SharedPreferences "key_last_check_update".
 */
package com.minonix.pudding.update;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.service.UpdateDownloadService;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends ServerTest {
    /**
     * These are the bytes served as the new app file; md5(APK) is the checksum the service must be
     * given.
     */
    private static final byte[] APK = "new apk".getBytes();

    @Test
    public void aboutOffersNewVersionAndStartsDownload() throws Exception {
        // Version code 2, named 1.1.0, not forced, with notes that the dialog shows.
        server.setNewestApp(2, "1.1.0", false, "修复问题", APK);
        AboutMeActivity about = TestEnv.open(AboutMeActivity.class);
        assertEquals("v1.0.0", TestEnv.text(about, R.id.tv_version));
        TestEnv.waitFor(() -> about.findViewById(R.id.im_version_new).getVisibility() == View.VISIBLE);
        assertEquals(about.getString(R.string.version_new_can_use), TestEnv.text(about, R.id.tv_version_new));
        assertNull(ShadowDialog.getLatestDialog());

        about.findViewById(R.id.rl_version).performClick();
        assertEquals("修复问题", TestEnv.dialogText());
        TestEnv.confirm();
        // Confirming the dialog starts the download service with the file URL and the expected MD5
        // as extras.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(apkUrl(), service.getStringExtra("EXTRA_APP_DOWNLOAD_URL"));
        assertEquals(md5(APK), service.getStringExtra("extra_md5"));
    }

    @Test
    public void aboutShowsLatestVersionOrCheckFailure() throws Exception {
        // When the newest version matches the running one, the About screen shows the is-latest
        // text.
        server.setNewestApp(1, "1.0.0", false, "", APK);
        AboutMeActivity about = TestEnv.open(AboutMeActivity.class);
        String latest = about.getString(R.string.version_is_last_new);
        TestEnv.waitFor(() -> latest.equals(TestEnv.text(about, R.id.tv_version_new)));

        AppConfig.URL_HOST = "http://" + server.host() + "/nowhere/";
        Robolectric.buildActivity(AboutMeActivity.class).setup();
        // A dead path gives the check-failed toast. After TestEnv.noServer() the toast is the
        // network-disabled one instead.
        TestEnv.waitForToast(about.getString(R.string.version_checked_failed));

        TestEnv.noServer();
        Robolectric.buildActivity(AboutMeActivity.class).setup();
        TestEnv.waitForToast(about.getString(R.string.network_disable));
    }

    @Test
    public void forcedDialogHasNoCancelAndResetsLastCheck() throws Exception {
        SharedPreferencesUtil.setLongValue("key_last_check_update", 5);
        server.setNewestApp(2, "1.1.0", false, "", APK);
        Dialog dialog = updateDialog();
        assertEquals("发现新版本1.1.0，是否更新？", TestEnv.dialogText());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dlg_cancel).getVisibility());
        // A non-forced dialog keeps its cancel button and leaves the last-check time at 5.
        assertEquals(5, SharedPreferencesUtil.getLongValue("key_last_check_update", -1));

        server.setNewestApp(2, "1.1.0", true, "", APK);
        dialog = updateDialog();
        assertEquals(dialog.getContext().getString(R.string.update_app_force), TestEnv.dialogText());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_cancel).getVisibility());
        // A forced dialog hides cancel and resets the last-check time to 0.
        assertEquals(0, SharedPreferencesUtil.getLongValue("key_last_check_update", -1));
    }

    @Test
    public void downloadNotifiesAndInstalls() throws Exception {
        server.setNewestApp(2, "1.1.0", false, "", APK);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = download(apkUrl(), md5(APK));
        UpdateDownloadService service = startService(intent);
        assertEquals(app.getString(R.string.progress_start_download), notice(Notification.EXTRA_TEXT));
        // A second start with startId 2 while the first download runs only toasts a
        // repeat-download tip.
        service.onStartCommand(intent, 0, 2);
        assertEquals(app.getString(R.string.update_repeat_download_tips), ShadowToast.getTextOfLatestToast());

        TestEnv.waitFor(() -> app.getString(R.string.update_app_success).equals(notice(Notification.EXTRA_TEXT)));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(FileUtil.getUpdateApkFilePath()), new File(install.getData().getPath()));
        // The installer intent must carry FLAG_ACTIVITY_NEW_TASK and the update file's path.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void downloadFailures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A checksum that does not match the served bytes must delete the file and start no
        // installer.
        startService(download(apkUrl(), "0123456789abcdef0123456789abcdef"));
        TestEnv.waitForToast("文件异常!");
        assertFalse(new File(FileUtil.getUpdateApkFilePath()).exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        SharedPreferencesUtil.setLongValue("key_last_check_update", 5);
        // An HTTP 500 reply gives a failed notice titled with ErrorCodeData's message for 500.
        // Tapping the notice restarts the service with the same URL and MD5, and the last-check
        // time is reset to 0.
        String url = "http://" + server.host() + "/status/500";
        startService(download(url, "abc"));
        TestEnv.waitFor(() -> app.getString(R.string.progress_download_failed).equals(notice(Notification.EXTRA_TEXT)));
        assertEquals(ErrorCodeData.getErrorMsg(500), notice(Notification.EXTRA_TITLE));
        Intent retry = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(UpdateDownloadService.class.getName(), retry.getComponent().getClassName());
        assertEquals(url, retry.getStringExtra("EXTRA_APP_DOWNLOAD_URL"));
        assertEquals("abc", retry.getStringExtra("extra_md5"));
        assertEquals(0, SharedPreferencesUtil.getLongValue("key_last_check_update", -1));
    }

    @Test
    public void progressStaysWithin1To100() throws Exception {
        // 2 << 20 is 2 MiB of zero bytes, large enough to produce many progress updates.
        byte[] big = new byte[2 << 20];
        server.setNewestApp(2, "1.1.0", false, "", big);
        startService(download(apkUrl(), md5(big)));
        String done = RuntimeEnvironment.getApplication().getString(R.string.update_app_success);
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 10000;
        // The main looper is stepped one task at a time, and the progress is sampled after each
        // task whose notice text ends with "%". The loop sleeps when the looper is idle and stops
        // at the success text or after 10 s.
        while (!done.equals(notice(Notification.EXTRA_TEXT)) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (notice(Notification.EXTRA_TEXT).endsWith("%")) {
                    seen.add(notification().extras.getInt(Notification.EXTRA_PROGRESS));
                }
            }
        }
        assertEquals(1, (int) seen.get(0));
        assertEquals(100, (int) seen.get(seen.size() - 1));
        for (int p : seen) {
            assertTrue(p >= 1 && p <= 100);
        }
    }

    private static Dialog updateDialog() {
        AboutMeActivity about = TestEnv.open(AboutMeActivity.class);
        // The dialog is opened only after the new-version marker shows, so the version check has
        // already answered.
        TestEnv.waitFor(() -> about.findViewById(R.id.im_version_new).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.rl_version).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent download(String url, String md5) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateDownloadService.class)
                .putExtra("EXTRA_APP_DOWNLOAD_URL", url).putExtra("extra_md5", md5);
    }

    /**
     * creates and starts the service as the system would, but without running the main looper (as
     * ServiceController.startCommand would): the download's replies wait until the test runs it
     */
    private static UpdateDownloadService startService(Intent intent) {
        UpdateDownloadService service = Robolectric.buildService(UpdateDownloadService.class, intent).create().get();
        // startId 1. The repeat-download test sends a second start with startId 2.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private static Notification notification() {
        return shadowOf(NotifyUtil.mNotificationManager).getNotification(105);
    }

    private static String notice(String extra) {
        // String.valueOf turns a missing extra into "null", so comparisons on it do not throw.
        return String.valueOf(notification().extras.getCharSequence(extra));
    }

    private static String apkUrl() {
        return "http://" + server.host() + "/app/apk";
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // Each byte becomes two lower-case hex digits, for example 0x0a gives "0a" and -1
            // gives "ff" through b & 0xff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
