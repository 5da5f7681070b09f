/*
 * Drives the sound-wave step of Wi-Fi setup under Robolectric against the test server that
 * ServerTest provides. Each setup test builds ConfigWifiFourthActivity through open, advances the
 * clock with TestEnv.idle past the intro until the ready button shows, and registers media info or
 * an exception for the wav path so that the click's playback either succeeds or fails. It then
 * checks the result polling, the stored masters, the broadcasts and the next started activity. The
 * helpers open, sent and wav build on each other, and both registration sites must use wav's path.
 * Two further tests cover the add-success video and the after-setup screen.
 */
package com.minonix.pudding.configwifi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AddSuccessActivity;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.configwifi.ui.AddBabyInfoActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFourthActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiThirdActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigWifiTest extends ServerTest {

    /**
     * With flag 1 a new robot is set up: the result poll finds a master other than the current
     * one, which becomes current with the chosen SSID, and AddBabyInfoActivity starts with its id
     * and flag 1 while this page stays open.
     */
    @Test
    public void soundWaveSetsUpNewRobot() throws Exception {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        // Remembered so the later wait can tell when the poll has switched the account to a new
        // master.
        String before = AccountUtil.getCurrentMasterId();
        ConfigWifiFourthActivity page = open(1, "NewWifi").get();
        assertEquals(View.GONE, page.findViewById(R.id.btn_ready).getVisibility());
        // Six simulated seconds cover the intro, after which the ready button must be visible.
        TestEnv.idle(6000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_ready).getVisibility());
        // Robolectric's player can only prepare a source it has media info for, so a 500 ms clip
        // is registered under the wav path before the click plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav(page).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        page.findViewById(R.id.btn_ready).performClick();

        // 1.6 seconds covers the 500 ms clip plus a margin, after which the next button is
        // expected.
        TestEnv.idle(1600);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_next).getVisibility());
        // Five more seconds let the first result poll fire; the retry test shows each poll is
        // queued 5000 ms after the previous step.
        TestEnv.idle(5000);
        TestEnv.waitFor(() -> !before.equals(AccountUtil.getCurrentMasterId()));
        String id = AccountUtil.getCurrentMasterId();
        assertEquals("NewWifi", AccountUtil.getMasterById(id).getWifissid());
        assertNotNull(TestEnv.broadcast("com.minonix.pudding.action.MasterUpdated"));
        TestEnv.idle(800);
        Intent next = TestEnv.started(page, AddBabyInfoActivity.class);
        assertEquals(id, next.getStringExtra("EXTRA_MASTER_ID"));
        assertEquals(1, next.getIntExtra("EXTRA_INIT_FLAG", 0));
        assertFalse(page.isFinishing());
    }

    /**
     * With flag 2 the server reports a robot already on the account: only that master's SSID
     * changes, a wifiChanged broadcast carries the SSID, the current master stays, no
     * MasterUpdated goes out and the page finishes without starting another screen.
     */
    @Test
    public void flag2UpdatesKnownRobotAndClosesPages() throws Exception {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        String current = AccountUtil.getCurrentMasterId();
        // Picks whichever seeded master is not current, so the test can show the update lands on
        // the reported robot and not on the current one.
        String other = "m2001".equals(current) ? "m2002" : "m2001";
        server.setConfigWifiMaster(other);
        // Empties the application's queue of started activities so the final null check is not
        // affected by starts from earlier in the run.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ConfigWifiFourthActivity page = sent(open(2, "OfficeWifi"));
        TestEnv.idle(5000);
        TestEnv.waitFor(() -> "OfficeWifi".equals(AccountUtil.getMasterById(other).getWifissid()));
        assertEquals("OfficeWifi", TestEnv.broadcast("com.minonix.pudding.action.receiver.wifiChanged").getStringExtra("EXTRA_WIFI_SSID"));
        assertEquals(current, AccountUtil.getCurrentMasterId());
        assertNull(TestEnv.broadcast("com.minonix.pudding.action.MasterUpdated"));
        TestEnv.idle(800);
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * An IOException registered for the wav path makes playback fail, and the page must start the
     * third step again with the same SSID, password and flag.
     */
    @Test
    public void sendErrorGoesBackToThirdStep() throws Exception {
        ActivityController<ConfigWifiFourthActivity> c = open(1, "NewWifi");
        TestEnv.idle(6000);
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav(c.get()).getPath()), new IOException("no audio"));
        c.get().findViewById(R.id.btn_ready).performClick();
        Intent back = TestEnv.started(c.get(), ConfigWifiThirdActivity.class);
        assertEquals("NewWifi", back.getStringExtra("EXTRA_WIFI_SSID"));
        assertEquals("secret88", back.getStringExtra("EXTRA_WIFI_PWD"));
        assertEquals(1, back.getIntExtra("EXTRA_INIT_FLAG", 0));
    }

    /**
     * With no server every poll fails. A page paused right after sending queues no poll in 30
     * seconds, while a page left open queues one poll every 5 seconds, 21 in all, and then stops.
     */
    @Test
    public void pollRetriesTwentyTimesOnErrorsAndStopsOnLeaving() throws Exception {
        TestEnv.noServer();
        // polls queued (at once) and answered (the error delivered and the next poll scheduled)
        AtomicInteger queued = new AtomicInteger(), answered = new AtomicInteger();
        // Counts by URL suffix only, so any request to the result endpoint counts, whichever page
        // sent it.
        GlobalApplication.getVolleyRequestQueue().addRequestEventListener((r, event) -> {
            if (r.getUrl().endsWith("configwifi/result") && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.incrementAndGet();
            } else if (r.getUrl().endsWith("configwifi/result") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.incrementAndGet();
            }
        });
        ActivityController<ConfigWifiFourthActivity> left = open(1, "NewWifi");
        sent(left);
        // Pausing before the first 5-second delay ends shows that leaving the page drops the
        // scheduled poll.
        left.pause();
        TestEnv.idle(30000);
        assertEquals(0, queued.get());

        sent(open(1, "NewWifi"));
        // In round i, i polls must be queued after 5 seconds, and the loop then waits for the i-th
        // error so the next delay starts from its delivery; i running 1 to 21 is the first poll
        // plus twenty retries.
        for (int i = 1; i <= 21; i++) {
            TestEnv.idle(5000);
            assertEquals(i, queued.get());
            int n = i;
            TestEnv.waitFor(() -> answered.get() == n);
        }
        // A full minute with no new poll shows the retries stop at 21.
        TestEnv.idle(60000);
        assertEquals(21, queued.get());
    }

    /**
     * When the success video ends, a ceremony command for the current master must reach the
     * server, ConfigAfterActivity must start and the page must finish.
     */
    @Test
    public void addSuccessVideoEndSendsCeremonyAndOpensAfterScreen() throws Exception {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        AddSuccessActivity page = Robolectric.buildActivity(AddSuccessActivity.class).setup().get();
        VideoView video = (VideoView) page.findViewById(R.id.videoView);
        // The video path is a resource URI whose last segment is a numeric resource id; it is
        // parsed back to check the entry name and that the raw resource has at least one byte.
        int raw = Integer.parseInt(Uri.parse(shadowOf(video).getVideoPath()).getLastPathSegment());
        assertEquals("add_success_video", page.getResources().getResourceEntryName(raw));
        assertTrue(page.getResources().openRawResource(raw).read() >= 0);
        // Calls the completion listener directly, as if the video had played to its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Searches every recorded command, so earlier ones do not matter; a match needs both the
        // ceremony action and mainctl equal to the current master id.
        TestEnv.waitFor(() -> {
            for (JsonObject cmd : server.masterCommands()) {
                if ("VoiceServer/ceremony".equals(cmd.get("action").getAsString())
                        && AccountUtil.getCurrentMasterId().equals(cmd.get("mainctl").getAsString())) {
                    return true;
                }
            }
            return false;
        });
        TestEnv.started(page, ConfigAfterActivity.class);
        TestEnv.idle(300);
        assertTrue(page.isFinishing());
    }

    /**
     * After setup each of the four stars has a started animation, star1 and star2 do not share one
     * animation object, and the done button finishes the page.
     */
    @Test
    public void configAfterAnimatesAndCloses() {
        ConfigAfterActivity page = Robolectric.buildActivity(ConfigAfterActivity.class).setup().get();
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4}) {
            assertTrue(page.findViewById(id).getAnimation().hasStarted());
        }
        assertNotEquals(page.findViewById(R.id.star1).getAnimation(), page.findViewById(R.id.star2).getAnimation());
        page.findViewById(R.id.btn_config_comp).performClick();
        assertTrue(page.isFinishing());
    }

    private static ActivityController<ConfigWifiFourthActivity> open(int flag, String ssid) {
        // The password is fixed to secret88, which the third-step test expects to get back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigWifiFourthActivity.class)
                .putExtra("EXTRA_INIT_FLAG", flag).putExtra("EXTRA_WIFI_SSID", ssid).putExtra("EXTRA_WIFI_PWD", "secret88");
        return Robolectric.buildActivity(ConfigWifiFourthActivity.class, intent).setup();
    }

    /** the page after the intro, the wave sent and played: the poll is scheduled */
    private static ConfigWifiFourthActivity sent(ActivityController<ConfigWifiFourthActivity> c) {
        // The same six-second intro wait as in the first test, before the ready button can be
        // clicked.
        TestEnv.idle(6000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav(c.get()).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        c.get().findViewById(R.id.btn_ready).performClick();
        TestEnv.idle(1600);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.btn_next).getVisibility());
        return c.get();
    }

    /**
     * Both registration sites use this path, so it must match the file the page plays.
     */
    private static File wav(ConfigWifiFourthActivity page) {
        return new File(page.getFilesDir(), "tmpWavFileName.wav");
    }
}
