package com.minonix.pudding.home;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nethub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void dateUtilSections() {
        assertEquals("08:05-18:00", DateUtil.getSecTime("8:05", "18:00:00"));
        assertEquals("22:00", DateUtil.getStartTime("22:00-07:00"));
        assertEquals("07:00", DateUtil.getDefEndTime("22:00-07:00"));
        assertEquals("", DateUtil.getDefEndTime("22:00"));
        assertTrue(DateUtil.getCurrentTime().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void timeSectionWithinADayAndAcrossMidnight() {
        assertTrue(Util.isCurrentTimeSection("08:00", "08:00", "18:00"));
        assertTrue(Util.isCurrentTimeSection("17:59", "08:00", "18:00"));
        assertFalse(Util.isCurrentTimeSection("18:00", "08:00", "18:00"));
        assertFalse(Util.isCurrentTimeSection("07:59", "08:00", "18:00"));
        assertTrue(Util.isCurrentTimeSection("23:30", "22:00", "07:00"));
        assertTrue(Util.isCurrentTimeSection("00:00", "22:00", "07:00"));
        assertTrue(Util.isCurrentTimeSection("06:59", "22:00", "07:00"));
        assertFalse(Util.isCurrentTimeSection("07:00", "22:00", "07:00"));
        assertFalse(Util.isCurrentTimeSection("12:00", "22:00", "07:00"));
        assertFalse(Util.isCurrentTimeSection("", "22:00", "07:00"));
    }

    private static String updateMessage(SettingNomalActivity a, String... features) {
        JsonArray modules = new JsonArray();
        for (String f : features) {
            JsonObject module = new JsonObject();
            module.addProperty("feature", f);
            modules.add(module);
        }
        server.master("m2001").add("modules", modules);
        a.findViewById(R.id.layout_master_update).performClick();
        TestEnv.waitFor(() -> SettingNomalTest.dialog().isShowing());
        String message = ((TextView) SettingNomalTest.dialog().findViewById(R.id.dlg_message)).getText().toString();
        SettingNomalTest.dialog().findViewById(R.id.dlg_cancel).performClick();
        return message;
    }

    @Test
    public void moduleFeaturesAreJoinedIntoTheUpdateMessage() {
        SettingNomalActivity a = SettingNomalTest.open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        assertEquals("A\r\nC", updateMessage(a, "A", "", "C"));
        assertEquals("A\r\nB\r\n", updateMessage(a, "A", "B", ""));
        assertEquals("布丁有新版本，是否立即升级？", updateMessage(a, "", ""));
    }

    @Test
    public void touchCountRestartsAfterASecondWithoutTouch() throws Exception {
        SettingNomalActivity a = SettingNomalTest.open(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD, "m2001");
        View root = a.findViewById(R.id.root_container);
        SettingNomalTest.tap(root, 4);
        Thread.sleep(1300);
        SettingNomalTest.tap(root, 4);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layout_about).getVisibility());
        SettingNomalTest.tap(root, 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_about).getVisibility());
    }
}
