/*
 * Feeds JSON push messages to PushControllerService the way the push receiver starts it, then
 * checks the effects. These cover master online state, removed masters, dialogs, notifications and
 * the screens they open, a time-limited debug diagnosis, map navigation and per-master update
 * times. It also checks the app-wide receivers of running screens. Before each test the manager
 * logs in, m2001 becomes the current master and a ConfigAfterActivity is set up, and @After
 * destroys it. push runs the service to completion and then idles, so posted work and broadcasts
 * are done before any assertion.
 */
package com.minonix.pudding.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.juan.app.DebugConstants;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AddSuccessActivity;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.configwifi.ui.ConfigWifiFourthActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.service.PushControllerService;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;


import static com.minonix.pudding.TestEnv.confirm;
import static com.minonix.pudding.TestEnv.dialogText;
import static com.minonix.pudding.TestEnv.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** pushes through PushControllerService, and BaseHelper's app-wide receivers */
public class PushAndBroadcastsTest extends ServerTest {
    private static final String P = "com.minonix.pudding.action.";
    private ActivityController<ConfigAfterActivity> screen;

    @Before
    public void openScreen() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        // The update pushes are compared with the current master, which is why a 1020 push for
        // m2002 behaves differently below.
        AccountUtil.setCurrentMasterId("m2001");
        screen = Robolectric.buildActivity(ConfigAfterActivity.class).setup();
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    /**
     * Builds a push whose title repeats mcid, e.g. msg(-1, 56, "m2001", "") gives
     * {"type":-1,"mt":56,"mcid":"m2001","title":"m2001","aps":{"content":""}}. content is not
     * escaped, so it must not contain quotes or backslashes.
     */
    private static String msg(int type, int mt, String mcid, String content) {
        return "{\"type\":" + type + ",\"mt\":" + mt + ",\"mcid\":\"" + mcid + "\",\"title\":\"" + mcid
                + "\",\"aps\":{\"content\":\"" + content + "\"}}";
    }

    /** the push service handles the message as the push receiver starts it */
    private static void push(String json) {
        Intent intent = new Intent(GlobalApplication.mApp, PushControllerService.class);
        // A null json leaves the extra out, so the service also gets a start with no message.
        if (json != null) {
            intent.putExtra("EXTRA_PUSH_MSG_CONTENT", json);
        }
        // create, handleIntent and destroy run onHandleIntent on the test thread, so the push is
        // handled before this line returns.
        Robolectric.buildIntentService(PushControllerService.class, intent).create().handleIntent().destroy();
        idle();
    }

    private static void idle() {
        TestEnv.idle(0);
    }

    private static boolean sent(String action) {
        return TestEnv.broadcast(action) != null;
    }

    private static List<Notification> notes() {
        return shadowOf(NotifyUtil.mNotificationManager).getAllNotifications();
    }

    /** the screens a tap on each notification with this text opens */
    private static List<String> opens(String text) {
        // String.valueOf turns a missing text into "null", which no test text matches. Sorting
        // makes the order the notifications were posted irrelevant: MsgCenterActivity (…activity.)
        // sorts before HomePageActivity (…home.ui.).
        return notes().stream().filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .map(n -> shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void pushesMarkMastersAndShowDialogs() {
        // mt 56 marks the master offline and mt 83 marks it online, each with its own broadcast.
        push(msg(-1, 56, "m2001", ""));
        assertFalse(AccountUtil.getMasterById("m2001").isOnline());
        assertTrue(sent(P + "receiver.masterOffline"));
        push(msg(-1, 83, "m2001", ""));
        assertTrue(AccountUtil.getMasterById("m2001").isOnline());
        assertTrue(sent(P + "receiver.masterOnline"));

        // mt 71 for m2002 drops that master from the account and shows the push content in a
        // dialog.
        push(msg(-1, 71, "m2002", "你已被移出卧室小灿"));
        assertNull(AccountUtil.getMasterById("m2002"));
        assertEquals("你已被移出卧室小灿", dialogText());
        push(msg(-1, 68, "m2001", "对方拒绝了你的请求"));
        assertEquals("对方拒绝了你的请求", dialogText());
        push(msg(-1, 66, "m2001", "你已成为客厅小灿的成员"));
        assertEquals("你已成为客厅小灿的成员", dialogText());

        // The text shown is not in the push, so the test waits for it instead of asserting once.
        push(msg(-1, 1020, "m2001", ""));
        TestEnv.waitFor(() -> "新增睡前故事\r\n优化语音识别".equals(dialogText()));
        push(msg(-1, 1021, "m2001", ""));
        assertEquals(screen.get().getString(R.string.master_update_failed), dialogText());
    }

    @Test
    public void pushesNotifyStartDiagnosisAndMalformedOnesDoNothing() {
        push(msg(1, 0, "m2001", "早上好"));
        assertEquals(Arrays.asList(HomePageActivity.class.getName()), opens("早上好"));

        // Saved so the end of the diagnosis period can be checked against the flag's earlier
        // value.
        boolean debug = DebugConstants.DEBUG;
        push(msg(-1, 2005, "m2001", "诊断"));
        assertTrue(DebugConstants.DEBUG);
        assertEquals(1, opens(screen.get().getString(R.string.app_diagnosis)).size());
        // After TestEnv.idle(600000) the flag must be back to its saved value, so the diagnosis
        // mode ends by itself.
        TestEnv.idle(600000);
        assertEquals(debug, DebugConstants.DEBUG);

        int notes = notes().size(), broadcasts = shadowOf(GlobalApplication.mApp).getBroadcastIntents().size();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cases are no extra, an empty string, truncated JSON, and an mt 71 object without
        // type or aps. None of them may remove m2001, post a notification, broadcast or open a
        // dialog.
        for (String bad : new String[]{null, "", "{\"mt\":71", "{\"mt\":71,\"mcid\":\"m2001\"}"}) {
            push(bad);
        }
        assertNotNull(AccountUtil.getMasterById("m2001"));
        assertEquals(notes, notes().size());
        assertEquals(broadcasts, shadowOf(GlobalApplication.mApp).getBroadcastIntents().size());
        // Same dialog object: the bad pushes opened no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onePushRunsBothTheTypeAndTheMtSwitch() {
        // Type 1 and mt 9 each act on the same push: two broadcasts and two notifications with the
        // same text, opening different screens.
        push(msg(1, 9, "m2001", "有人经过"));
        assertTrue(sent(P + "push.main"));
        assertTrue(sent(P + "Motion.Detection"));
        assertEquals(Arrays.asList(MsgCenterActivity.class.getName(), HomePageActivity.class.getName()), opens("有人经过"));
    }

    @Test
    public void mapPushOpensTheNavigation() {
        // Cleared so the next started activity is the one the map push starts.
        shadowOf(GlobalApplication.mApp).clearNextStartedActivities();
        push("{\"mt\":1016,\"mcid\":\"m2001\",\"aps\":{\"content\":\"\",\"action\":{\"actionAddress\":\"西湖\"}}}");
        Intent map = shadowOf(GlobalApplication.mApp).getNextStartedActivity();
        // The address goes into the URI as it came, without percent-encoding.
        assertEquals("androidamap://viewGeo?sourceApplication=softname&addr=西湖", map.getDataString());
        assertEquals("com.autonavi.minimap", map.getPackage());
    }

    @Test
    public void updatePushForAnotherMasterOnlyResetsItsTime() {
        // m2002 is not the current master, so its update push only zeroes m2002's own time. It
        // leaves the global start time at 2000 and sends no success broadcast or dialog.
        SharedPreferencesUtil.setLongValue("SP_KEY_MASTER_UPDATING_TIME_m2002", 1000);
        SharedPreferencesUtil.setMasterUpdingStartTime(2000);
        push(msg(-1, 1020, "m2002", ""));
        assertEquals(0, SharedPreferencesUtil.getLongValue("SP_KEY_MASTER_UPDATING_TIME_m2002", 0));
        assertEquals(2000, SharedPreferencesUtil.getMasterUpdingStartTime());
        assertFalse(sent(P + "receiver.master.force_update_success"));
        assertNull(dialogText());
    }

    @Test
    public void appWideBroadcasts() {
        Activity a = screen.get();
        // idle delivers the broadcast to the open screen's receiver, which shows the old-version
        // dialog.
        IntentUtil.sendMasgterIsOldVersion();
        idle();
        assertEquals(a.getString(R.string.master_is_older_version), dialogText());
        confirm();
        started(a, SettingNomalActivity.class);

        Intent video = new Intent(P + "receiver.masterSendVideo");
        a.sendBroadcast(video.putExtra("EXTRA_TITLE", "视频邀请").putExtra("EXTRA_MASTER_ID", "m2002"));
        idle();
        assertEquals(a.getString(R.string.msg_invite_video), dialogText());
        confirm();
        // Confirming the invite switches the current master to the inviting one before the video
        // screen opens.
        assertEquals("m2002", AccountUtil.getCurrentMasterId());
        started(a, MinonixVideoActivity.class);

        // A second screen, so the login check below sees more than one screen closed.
        ActivityController<?> added = Robolectric.buildActivity(AddSuccessActivity.class).setup();
        // With no active network, the net-changed receiver shows the network_disable toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IntentUtil.sendReceiverNetChanged();
        idle();
        assertEquals(a.getString(R.string.network_disable), ShadowToast.getTextOfLatestToast());

        // the login screen announces itself: the other screens close
        ActivityController<?> shown = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = (Activity) shown.get();
        idle();
        // Opening the login screen finishes every other screen but not itself; the FinishActivity
        // broadcast then finishes it too.
        assertTrue(a.isFinishing() && ((Activity) added.get()).isFinishing());
        assertFalse(login.isFinishing());
        GlobalApplication.mApp.sendBroadcast(new Intent(P + "FinishActivity"));
        idle();
        assertTrue(login.isFinishing());

        // The extras ConfigWifiFourthActivity reads during setup.
        Intent config = new Intent().putExtra("EXTRA_INIT_FLAG", 1).putExtra("EXTRA_WIFI_SSID", "HomeWifi")
                .putExtra("EXTRA_WIFI_PWD", "12345678");
        ActivityController<?> configWifi = Robolectric.buildActivity(ConfigWifiFourthActivity.class, config).setup();
        Activity fourth = (Activity) configWifi.get();
        IntentUtil.sendReceiverMasterInvated("你已加入客厅小灿");
        idle();
        assertEquals("你已加入客厅小灿", dialogText());
        // Dismissing the invite dialog opens the home page; the screen itself finishes only after
        // the further TestEnv.idle(500).
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        started(fourth, HomePageActivity.class);
        TestEnv.idle(500);
        assertTrue(fourth.isFinishing());
        // The screens made in this test are closed here; the shared screen is closed in @After.
        for (ActivityController<?> c : Arrays.asList(added, shown, configWifi)) {
            c.pause().stop().destroy();
        }
    }
}
