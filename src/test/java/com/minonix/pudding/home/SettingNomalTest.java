/*
 * Tests the settings screen of a robot against mutable JSON masters held by the test server. seed
 * takes deep copies of m2001 and m2002 once per class, and restore writes them back into the live
 * objects after each test, so every test starts from the seed while keeping the same references.
 * open logs in, makes a master current and waits for the silent version check and the refreshed
 * masters; the dialog helpers read the latest dialog and the view inside its content area. The
 * tests drive switches, time windows, renaming, restart, the update check, deletion as member or
 * manager, the hidden about row and the baby name.
 */
package com.minonix.pudding.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


import static com.minonix.pudding.TestEnv.confirm;
import static com.minonix.pudding.TestEnv.dialogText;
import static com.minonix.pudding.TestEnv.text;
import static com.minonix.pudding.TestEnv.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingNomalTest extends ServerTest {
    /**
     * Holds deep copies, so edits that tests make to the live masters never reach the seed.
     */
    private static final Map<String, JsonObject> seeded = new HashMap<>();

    @BeforeClass
    public static void seed() {
        for (String id : new String[]{"m2001", "m2002"}) {
            seeded.put(id, server.master(id).deepCopy());
        }
    }

    /** puts the seeded masters back, so that each test starts from the seed */
    @After
    public void restore() {
        for (Map.Entry<String, JsonObject> e : seeded.entrySet()) {
            JsonObject m = server.master(e.getKey());
            // Clears and refills the live object in place instead of replacing it, so references
            // from server.master, like the one a test keeps in m, stay the ones the server reads;
            // the seed is copied again so it is never shared.
            m.entrySet().clear();
            for (Map.Entry<String, JsonElement> f : e.getValue().deepCopy().entrySet()) {
                m.add(f.getKey(), f.getValue());
            }
        }
    }

    /** logs in, makes masterId current and opens the settings once the silent version check and the masters are back */
    private static SettingNomalActivity open(boolean manager, String masterId) {
        TestEnv.login(manager ? TestEnv.MANAGER_PHONE : TestEnv.MEMBER_PHONE,
                manager ? TestEnv.MANAGER_PASSWORD : TestEnv.MEMBER_PASSWORD);
        AccountUtil.setCurrentMasterId(masterId);
        // Kept to detect, by identity, when a fresh master from the server has replaced the stored
        // one.
        MasterDetail stored = AccountUtil.getCurrentMaster();
        SettingNomalActivity a = TestEnv.open(SettingNomalActivity.class);
        // the screen also asks the server for the account's masters: wait until they are stored again
        TestEnv.waitFor(() -> text(a, R.id.master_version).length() > 0 && AccountUtil.getCurrentMaster() != stored);
        return a;
    }

    /**
     * Switches show their on or off state as the view's selected flag.
     */
    private static boolean on(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** the view the dialog put into its content area */
    private static View content() {
        // The first child of dlg_content is what the dialog shows: an EditText, the time pickers
        // or the member list.
        return ((ViewGroup) dialog().findViewById(R.id.dlg_content)).getChildAt(0);
    }

    /**
     * Sends only downs, each a new gesture at the current uptime, with no clock advance between
     * them, so all taps count as quick.
     */
    private static void tap(View v, int times) {
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }

    @Test
    public void showsTheCurrentMaster() {
        // m2001 is seeded with Wi-Fi, both time windows and a version with an update available;
        // move detection, defence and night mode are on and user-enter reminders off.
        SettingNomalActivity a = open(true, "m2001");
        assertEquals("客厅小灿 HomeWifi 08:00-18:00 22:00-07:00 小灿版本：1.0.0.0 有新版本可升级",
                text(a, R.id.master_name) + " " + text(a, R.id.master_wifi) + " " + text(a, R.id.control_time) + " "
                        + text(a, R.id.night_mode_time) + " " + text(a, R.id.master_version) + " " + text(a, R.id.update_tip));
        assertTrue(on(a, R.id.switch_move_dete) && !on(a, R.id.switch_user_enter_remind));
        assertTrue(on(a, R.id.switch_control_defence) && on(a, R.id.switch_night_mode));

        // Changing only the current id is enough: a new screen reads m2002 at once, which has no
        // Wi-Fi and so shows the not-connected text, with the defence time row hidden.
        AccountUtil.setCurrentMasterId("m2002");
        SettingNomalActivity b = TestEnv.open(SettingNomalActivity.class);
        assertEquals("卧室小灿 未连接", text(b, R.id.master_name) + " " + text(b, R.id.master_wifi));
        assertEquals(View.GONE, b.findViewById(R.id.layout_defence_time).getVisibility());
    }

    private void rename(Activity a, String name) {
        // Opens the name dialog, types into its EditText and confirms.
        click(a, R.id.layout_master_name);
        ((EditText) content()).setText(name);
        confirm();
    }

    @Test
    public void renameSendsOnlyNewValidNames() {
        // The padded current name, once trimmed, equals the name already set, so nothing is sent;
        // the blank name is refused before any request.
        SettingNomalActivity a = open(true, "m2002");
        int before = server.masterCommands().size();
        rename(a, " 卧室小灿 ");
        rename(a, "  ");
        // Read at once without waiting, since the blank check does not go through the server.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        rename(a, "A");
        // Waited for, since this toast comes after the server refuses the one-letter name.
        waitForToast("名称至少两个字");
        rename(a, "书房小灿");
        TestEnv.waitFor(() -> text(a, R.id.master_name).equals("书房小灿"));
        assertEquals("书房小灿", server.master("m2002").get("name").getAsString());
        assertEquals("书房小灿", AccountUtil.getMasterById("m2002").getName());
        // only the one-letter and the new name reached the server
        assertEquals(before + 2, server.masterCommands().size());
    }

    /** sets the time picker dialog to start-end and confirms */
    private static void pickTimes(int startHour, int startMinute, int endHour, int endMinute) {
        // Children 1 and 3 of the dialog content are the start and end pickers.
        ViewGroup pickers = (ViewGroup) content();
        ((TimePicker) pickers.getChildAt(1)).setHour(startHour);
        ((TimePicker) pickers.getChildAt(1)).setMinute(startMinute);
        ((TimePicker) pickers.getChildAt(3)).setHour(endHour);
        ((TimePicker) pickers.getChildAt(3)).setMinute(endMinute);
        confirm();
    }

    @Test
    public void switchesAndTimeWindowsFollowTheServer() {
        SettingNomalActivity a = open(true, "m2002");
        JsonObject m = server.master("m2002");
        // On m2002 move detection starts off; waiting for the toast keeps the next click from
        // overlapping this request.
        click(a, R.id.switch_move_dete);
        waitForToast("发送成功");
        click(a, R.id.switch_user_enter_remind);
        // User-enter reminders start on for m2002, so a click turns them off.
        TestEnv.waitFor(() -> !on(a, R.id.switch_user_enter_remind));
        assertTrue(on(a, R.id.switch_move_dete));
        assertEquals("1 0", m.get("moveDetection") + " " + m.get("userEnterRemind"));

        click(a, R.id.switch_control_defence);
        waitForToast("安全防护已开启");
        // The server field is spelled autoDenfense and the test reads it as named.
        assertTrue(m.get("autoDenfense").getAsBoolean());
        guardWindow(a, LocalTime.of(9, 30), LocalTime.of(17, 0));
        assertEquals("09:30-17:00", text(a, R.id.control_time));
        // One window is stored as a JSON array holding a single start-end object.
        assertEquals("[{\"start\":\"09:30\",\"end\":\"17:00\"}]", m.get("guardTimes").toString());
        click(a, R.id.switch_control_defence);
        waitForToast("安全防护已关闭");
        assertFalse(m.get("autoDenfense").getAsBoolean());
        // Switching defence off hides the time row.
        assertEquals(View.GONE, a.findViewById(R.id.layout_defence_time).getVisibility());

        click(a, R.id.switch_night_mode);
        waitForToast("夜间模式已关闭");
        // The server holds the night state as the string 0, while the stored master later reads
        // back state 1.
        assertEquals("\"0\"", m.getAsJsonObject("nightMode").get("state").toString());
        assertEquals(View.GONE, a.findViewById(R.id.layout_night_mode_time).getVisibility());
        click(a, R.id.switch_night_mode);
        waitForToast("夜间模式已开启");
        click(a, R.id.layout_night_mode_time);
        // 21:00 to 06:30 crosses midnight and is kept as given.
        pickTimes(21, 0, 6, 30);
        TestEnv.waitFor(() -> text(a, R.id.night_mode_time).equals("21:00-06:30"));
        assertEquals("[{\"start\":\"21:00\",\"end\":\"06:30\"}]", m.getAsJsonObject("nightMode").get("nightModeTimes").toString());

        // After every change the locally stored master mirrors what the server holds.
        MasterDetail stored = AccountUtil.getMasterById("m2002");
        assertTrue(stored.getMoveDetection() == 1 && stored.getUserEnterRemind() == 0 && !stored.isAutoDenfense());
        assertEquals("09:30", stored.getGuardTimes().get(0).getStart());
        assertEquals("1 06:30", stored.getNightMode().getState() + " " + stored.getNightMode().getNightModeTimes().get(0).getEnd());
    }

    /** sets the guard window from start to end and waits until the screen shows it */
    private static void guardWindow(SettingNomalActivity a, LocalTime start, LocalTime end) {
        click(a, R.id.layout_defence_time);
        pickTimes(start.getHour(), start.getMinute(), end.getHour(), end.getMinute());
        // Two digits for each part, so 9:30 and 17:00 give 09:30-17:00, the format the screen
        // shows.
        String shown = String.format(Locale.US, "%02d:%02d-%02d:%02d", start.getHour(), start.getMinute(), end.getHour(), end.getMinute());
        TestEnv.waitFor(() -> text(a, R.id.control_time).equals(shown));
    }

    /** whether the stored master counts as armed now (nothing reads it back but the saved account) */
    private static boolean armed() throws Exception {
        // defense is a private field of MasterDetail, read by reflection from the stored m2001.
        Field defense = MasterDetail.class.getDeclaredField("defense");
        defense.setAccessible(true);
        return defense.getBoolean(AccountUtil.getMasterById("m2001"));
    }

    @Test
    public void guardWindowArmsTheRobotOnlyWhileNowIsInIt() throws Exception {
        SettingNomalActivity a = open(true, "m2001");
        // the picker opens on the shown window
        click(a, R.id.layout_defence_time);
        ViewGroup pickers = (ViewGroup) content();
        // The pickers open on the seeded 08:00-18:00 window, and the unpadded getters read it as
        // 8:0 18:0.
        assertEquals("8:0 18:0", ((TimePicker) pickers.getChildAt(1)).getHour() + ":" + ((TimePicker) pickers.getChildAt(1)).getMinute()
                + " " + ((TimePicker) pickers.getChildAt(3)).getHour() + ":" + ((TimePicker) pickers.getChildAt(3)).getMinute());
        dialog().cancel();
        // a window across midnight that holds now
        LocalTime now = LocalTime.now();
        // Before noon 23:00 to now plus one hour crosses midnight and holds now, and after noon
        // now minus one hour to 01:00 does; at 15:20 the window is 14:20 to 01:00.
        boolean morning = now.getHour() < 12;
        guardWindow(a, morning ? LocalTime.of(23, 0) : now.minusHours(1), morning ? now.plusHours(1) : LocalTime.of(1, 0));
        assertTrue(armed());
        // One to two hours ahead never holds now, even near midnight: at 23:30 it becomes 00:30 to
        // 01:30.
        guardWindow(a, now.plusHours(1), now.plusHours(2));
        assertFalse(armed());
    }

    @Test
    public void failedSwitchesShowTheirToastAndKeepTheState() {
        SettingNomalActivity a = open(true, "m2002");
        // the robot was unbound elsewhere: the server answers -312
        server.master("m2002").getAsJsonArray("users").remove(0);
        // Move detection and defence each show their own failure toast.
        click(a, R.id.switch_move_dete);
        waitForToast("您没有绑定此小灿");
        click(a, R.id.switch_control_defence);
        waitForToast("开启安全防护失败");
        // Neither switch turns on, and the stored master keeps defence off.
        assertFalse(on(a, R.id.switch_move_dete) || on(a, R.id.switch_control_defence));
        assertFalse(AccountUtil.getMasterById("m2002").isAutoDenfense());
    }

    @Test
    public void restartAsksThenSendsTheCommand() {
        SettingNomalActivity a = open(true, "m2001");
        click(a, R.id.layout_master_restart);
        // The confirmation quotes the master's name before anything is sent.
        assertEquals("确定要重启“客厅小灿”吗？", dialogText());
        confirm();
        waitForToast("重启指令已发送");
        List<JsonObject> commands = server.masterCommands();
        // The restart reaches the server as the last recorded command.
        assertEquals("DeviceManager/Shutdown", commands.get(commands.size() - 1).get("action").getAsString());
    }

    @Test
    public void manualVersionCheckOffersTheUpdate() {
        SettingNomalActivity a = open(true, "m2001");
        // the first check is silent
        assertFalse(dialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.im_dot).getVisibility());

        click(a, R.id.layout_master_update);
        TestEnv.waitFor(() -> dialog().isShowing());
        // The dialog text joins the module features with CRLF.
        assertEquals("新增睡前故事\r\n优化语音识别", dialogText());
        confirm();
        waitForToast("升级指令已发送");
        // The server applies the upgrade, and the screen then shows the upgrading tip.
        assertEquals("1.1.0.0", server.master("m2001").get("version").getAsString());
        assertEquals("小灿正在升级…", text(a, R.id.update_tip));

        // m2002 has no newer version, so a manual check only toasts.
        AccountUtil.setCurrentMasterId("m2002");
        SettingNomalActivity b = TestEnv.open(SettingNomalActivity.class);
        click(b, R.id.layout_master_update);
        waitForToast("已是最新版本");
    }

    @Test
    public void deleteAsMemberAndAsManager() {
        // A member deleting the robot leaves only the manager in users; with no masters left, the
        // account is sent to PreAddPuddingActivity.
        SettingNomalActivity a = open(false, "m2001");
        click(a, R.id.layout_master_logout);
        confirm();
        TestEnv.waitFor(() -> AccountUtil.getMasterCount() == 0);
        assertEquals("[{\"userId\":\"u1001\",\"name\":\"妈妈\",\"manager\":true}]", server.master("m2001").get("users").toString());
        TestEnv.started(a, PreAddPuddingActivity.class);
        // Re-seeds the masters before the second half, as the member's delete changed them.
        restore();

        // A manager must name a successor first: confirming without a choice only toasts, and
        // picking the first member makes them manager, drops m2001 from the account and makes
        // m2002 current.
        SettingNomalActivity b = open(true, "m2001");
        click(b, R.id.layout_master_logout);
        confirm();
        assertEquals("请选择一位成员", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) content()).getChildAt(0).performClick();
        confirm();
        TestEnv.waitFor(b::isFinishing);
        assertEquals("[{\"userId\":\"u1002\",\"name\":\"爸爸\",\"manager\":true}]", server.master("m2001").get("users").toString());
        assertNull(AccountUtil.getMasterById("m2001"));
        assertEquals("m2002", AccountUtil.getCurrentMasterId());
    }

    @Test
    public void sevenQuickTapsShowTheAboutRow() {
        SettingNomalActivity a = open(true, "m2001");
        tap(a.findViewById(R.id.root_container), 5);
        // Five taps leave two to go, so seven quick taps reveal the row.
        assertEquals("还需要2步显示版本", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layout_about).getVisibility());
        tap(a.findViewById(R.id.root_container), 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_about).getVisibility());
        // A new screen opens with the row still visible, so the revealed state outlives the
        // activity.
        SettingNomalActivity again = TestEnv.open(SettingNomalActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_about).getVisibility());
    }

    @Test
    public void babyInfoLoadsIntoTheBabyName() {
        SettingNomalActivity a = open(true, "m2001");
        // The baby info arrives asynchronously, so the test waits for the name before checking the
        // stored nickname.
        TestEnv.waitFor(() -> text(a, R.id.baby_name).equals("小宝"));
        assertEquals("小宝", AccountUtil.getCurrentBabyInfoData("m2001").getNickname());
    }

    // rules

    private static String updateMessage(SettingNomalActivity a, String... features) {
        // Replaces m2001's modules with one entry per feature, runs the manual check and returns
        // the dialog text, cancelling the dialog so the next call starts clean.
        JsonArray modules = new JsonArray();
        for (String f : features) {
            JsonObject module = new JsonObject();
            module.addProperty("feature", f);
            modules.add(module);
        }
        server.master("m2001").add("modules", modules);
        click(a, R.id.layout_master_update);
        TestEnv.waitFor(() -> dialog().isShowing());
        String text = dialogText();
        dialog().cancel();
        return text;
    }

    @Test
    public void moduleFeaturesAreJoinedIntoTheUpdateMessage() {
        SettingNomalActivity a = open(true, "m2001");
        // An empty feature between two others adds no extra separator, yet a trailing empty one
        // leaves a trailing CRLF; when every feature is empty, a default question is shown
        // instead.
        assertEquals("A\r\nC", updateMessage(a, "A", "", "C"));
        assertEquals("A\r\nB\r\n", updateMessage(a, "A", "B", ""));
        assertEquals("小灿有新版本，是否立即升级？", updateMessage(a, "", ""));
    }

    @Test
    public void touchCountRestartsAfterASecondWithoutTouch() throws Exception {
        SettingNomalActivity a = open(true, "m2001");
        // Four taps stay under the five at which the countdown toast appears.
        tap(a.findViewById(R.id.root_container), 4);
        // a second without touch: the screen's one-second timer (wall clock) has marked the count for reset
        Field reset = SettingNomalActivity.class.getDeclaredField("canResetTouchCount");
        reset.setAccessible(true);
        TestEnv.waitFor(() -> {
            try {
                return reset.getBoolean(a);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The count restarted, so four more taps are again under five and show no toast.
        tap(a.findViewById(R.id.root_container), 4);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layout_about).getVisibility());
        // Three more make seven in the new count, which reveals the row.
        tap(a.findViewById(R.id.root_container), 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_about).getVisibility());
    }
}
