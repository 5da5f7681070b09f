package com.minonix.pudding.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nethub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingNomalTest {
    private static StandInServer server;
    private static final Map<String, JsonObject> seeded = new HashMap<>();

    @BeforeClass
    public static void start() throws Exception {
        server = TestEnv.startServer();
        for (String id : new String[]{"m2001", "m2002"}) {
            seeded.put(id, server.master(id).deepCopy());
        }
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** puts the seeded masters back, so that each test starts from the seed */
    @After
    public void restore() {
        for (Map.Entry<String, JsonObject> e : seeded.entrySet()) {
            JsonObject m = server.master(e.getKey());
            m.entrySet().clear();
            for (Map.Entry<String, JsonElement> f : e.getValue().deepCopy().entrySet()) {
                m.add(f.getKey(), f.getValue());
            }
        }
    }

    /** logs in, makes masterId current and opens the settings once the silent version check is back */
    static SettingNomalActivity open(String phone, String password, String masterId) {
        TestEnv.login(phone, password);
        AccountUtil.setCurrentMasterId(masterId);
        SettingNomalActivity a = Robolectric.buildActivity(SettingNomalActivity.class).setup().get();
        TestEnv.waitFor(() -> text(a, R.id.master_version).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View content(Dialog d, int index) {
        return ((ViewGroup) d.findViewById(R.id.dlg_content)).getChildAt(index);
    }

    private static void waitToast(String text) {
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String lastAction() {
        List<JsonObject> commands = server.masterCommands();
        return commands.isEmpty() ? null : commands.get(commands.size() - 1).get("action").getAsString();
    }

    @Test
    public void showsTheCurrentMaster() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        assertEquals("客厅小灿", text(a, R.id.master_name));
        assertEquals("HomeWifi", text(a, R.id.master_wifi));
        assertTrue(a.findViewById(R.id.switch_move_dete).isSelected());
        assertFalse(a.findViewById(R.id.switch_user_enter_remind).isSelected());
        assertTrue(a.findViewById(R.id.switch_control_defence).isSelected());
        assertEquals("08:00-18:00", text(a, R.id.control_time));
        assertTrue(a.findViewById(R.id.switch_night_mode).isSelected());
        assertEquals("22:00-07:00", text(a, R.id.night_mode_time));
        assertEquals("布丁版本：1.0.0.0", text(a, R.id.master_version));
        assertEquals("有新版本可升级", text(a, R.id.update_tip));

        AccountUtil.setCurrentMasterId("m2002");
        SettingNomalActivity b = Robolectric.buildActivity(SettingNomalActivity.class).setup().get();
        assertEquals("卧室小灿", text(b, R.id.master_name));
        assertEquals("未连接", text(b, R.id.master_wifi));
        assertEquals(View.GONE, b.findViewById(R.id.layout_defence_time).getVisibility());
    }

    private void rename(Activity a, String name) {
        a.findViewById(R.id.layout_master_name).performClick();
        Dialog d = dialog();
        ((EditText) content(d, 0)).setText(name);
        d.findViewById(R.id.dlg_confirm).performClick();
    }

    @Test
    public void renameSendsOnlyNewValidNames() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2002");
        int before = server.masterCommands().size();
        rename(a, " 卧室小灿 ");
        rename(a, "  ");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        rename(a, "A");
        waitToast("名称至少两个字");
        rename(a, "书房小灿");
        TestEnv.waitFor(() -> text(a, R.id.master_name).equals("书房小灿"));
        assertEquals("书房小灿", server.master("m2002").get("name").getAsString());
        assertEquals("书房小灿", AccountUtil.getMasterById("m2002").getName());
        // only the one-letter and the new name reached the server
        assertEquals(before + 2, server.masterCommands().size());
    }

    private static void setPicker(Dialog d, int index, int hour, int minute) {
        TimePicker picker = (TimePicker) ((ViewGroup) content(d, 0)).getChildAt(index);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    @Test
    public void switchesAndTimeWindowsFollowTheServer() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2002");
        JsonObject m = server.master("m2002");
        a.findViewById(R.id.switch_move_dete).performClick();
        waitToast("发送成功");
        assertEquals(1, m.get("moveDetection").getAsInt());
        assertTrue(a.findViewById(R.id.switch_move_dete).isSelected());
        a.findViewById(R.id.switch_user_enter_remind).performClick();
        TestEnv.waitFor(() -> !a.findViewById(R.id.switch_user_enter_remind).isSelected());
        assertEquals(0, m.get("userEnterRemind").getAsInt());

        a.findViewById(R.id.switch_control_defence).performClick();
        waitToast("安全防护已开启");
        assertTrue(m.get("autoDenfense").getAsBoolean());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_defence_time).getVisibility());
        a.findViewById(R.id.layout_defence_time).performClick();
        setPicker(dialog(), 1, 9, 30);
        setPicker(dialog(), 3, 17, 0);
        dialog().findViewById(R.id.dlg_confirm).performClick();
        TestEnv.waitFor(() -> text(a, R.id.control_time).equals("09:30-17:00"));
        assertEquals("{\"start\":\"09:30\",\"end\":\"17:00\"}", m.getAsJsonArray("guardTimes").get(0).toString());

        a.findViewById(R.id.switch_night_mode).performClick();
        waitToast("夜间模式已关闭");
        assertEquals("0", m.getAsJsonObject("nightMode").get("state").getAsString());
        assertEquals(View.GONE, a.findViewById(R.id.layout_night_mode_time).getVisibility());
        a.findViewById(R.id.switch_night_mode).performClick();
        waitToast("夜间模式已开启");
        a.findViewById(R.id.layout_night_mode_time).performClick();
        setPicker(dialog(), 1, 21, 0);
        setPicker(dialog(), 3, 6, 30);
        dialog().findViewById(R.id.dlg_confirm).performClick();
        TestEnv.waitFor(() -> text(a, R.id.night_mode_time).equals("21:00-06:30"));
        assertEquals("[{\"start\":\"21:00\",\"end\":\"06:30\"}]", m.getAsJsonObject("nightMode").get("nightModeTimes").toString());

        MasterDetail stored = AccountUtil.getMasterById("m2002");
        assertEquals(1, stored.getMoveDetection());
        assertEquals(0, stored.getUserEnterRemind());
        assertTrue(stored.isAutoDenfense());
        assertEquals("09:30", stored.getGuardTimes().get(0).getStart());
        assertEquals("1", stored.getNightMode().getState());
        assertEquals("06:30", stored.getNightMode().getNightModeTimes().get(0).getEnd());
    }

    @Test
    public void failedSwitchesShowTheirToastAndKeepTheState() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2002");
        // the robot was unbound elsewhere: the server answers -312
        server.master("m2002").getAsJsonArray("users").remove(0);
        a.findViewById(R.id.switch_move_dete).performClick();
        waitToast("您没有绑定此小灿");
        assertFalse(a.findViewById(R.id.switch_move_dete).isSelected());
        a.findViewById(R.id.switch_control_defence).performClick();
        waitToast("开启安全防护失败");
        assertFalse(a.findViewById(R.id.switch_control_defence).isSelected());
        assertFalse(AccountUtil.getMasterById("m2002").isAutoDenfense());
    }

    @Test
    public void restartAsksThenSendsTheCommand() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        a.findViewById(R.id.layout_master_restart).performClick();
        assertEquals("确定要重启“客厅小灿”吗？", ((TextView) dialog().findViewById(R.id.dlg_message)).getText().toString());
        dialog().findViewById(R.id.dlg_confirm).performClick();
        waitToast("重启指令已发送");
        assertEquals("DeviceManager/Shutdown", lastAction());
    }

    @Test
    public void manualVersionCheckOffersTheUpdate() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        // the first check is silent
        assertFalse(dialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.im_dot).getVisibility());

        a.findViewById(R.id.layout_master_update).performClick();
        TestEnv.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("新增睡前故事\r\n优化语音识别", ((TextView) dialog().findViewById(R.id.dlg_message)).getText().toString());
        dialog().findViewById(R.id.dlg_confirm).performClick();
        waitToast("升级指令已发送");
        assertEquals("1.1.0.0", server.master("m2001").get("version").getAsString());
        assertEquals("布丁正在升级…", text(a, R.id.update_tip));

        AccountUtil.setCurrentMasterId("m2002");
        SettingNomalActivity b = Robolectric.buildActivity(SettingNomalActivity.class).setup().get();
        b.findViewById(R.id.layout_master_update).performClick();
        waitToast("已是最新版本");
    }

    @Test
    public void deleteAsMemberAndAsManager() {
        SettingNomalActivity a = open(TestEnv.MEMBER_PHONE, TestEnv.MEMBER_PASSWORD, "m2001");
        a.findViewById(R.id.layout_master_logout).performClick();
        dialog().findViewById(R.id.dlg_confirm).performClick();
        TestEnv.waitFor(() -> AccountUtil.getMasterCount() == 0);
        assertEquals("[{\"userId\":\"u1001\",\"name\":\"妈妈\",\"manager\":true}]", server.master("m2001").get("users").toString());
        assertEquals(PreAddPuddingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        restore();

        SettingNomalActivity b = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        b.findViewById(R.id.layout_master_logout).performClick();
        Dialog d = dialog();
        d.findViewById(R.id.dlg_confirm).performClick();
        assertEquals("请选择一位成员", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) content(d, 0)).getChildAt(0).performClick();
        d.findViewById(R.id.dlg_confirm).performClick();
        TestEnv.waitFor(b::isFinishing);
        assertEquals("[{\"userId\":\"u1002\",\"name\":\"爸爸\",\"manager\":true}]", server.master("m2001").get("users").toString());
        assertNull(AccountUtil.getMasterById("m2001"));
        assertEquals("m2002", AccountUtil.getCurrentMasterId());
    }

    static void tap(View v, int times) {
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }

    @Test
    public void sevenQuickTapsShowTheAboutRow() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        tap(a.findViewById(R.id.root_container), 5);
        assertEquals("还需要2步显示版本", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layout_about).getVisibility());
        tap(a.findViewById(R.id.root_container), 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_about).getVisibility());
        SettingNomalActivity again = Robolectric.buildActivity(SettingNomalActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_about).getVisibility());
    }

    @Test
    public void babyInfoLoadsIntoTheBabyName() {
        SettingNomalActivity a = open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        TestEnv.waitFor(() -> text(a, R.id.baby_name).equals("小宝"));
        assertEquals("小宝", AccountUtil.getCurrentBabyInfoData("m2001").getNickname());
    }
}
