/*
 * Logs in as the manager, opens the home page and checks the master list and categories that the
 * server supplies. It also checks a volume drag reaching the server and the stored master, a
 * category tap starting PlayListActivity, the robot-setting row starting the settings, and a tap
 * on the other master making it current. rowTexts joins the visible rows into one pipe-separated
 * string, so a single assertion checks both the labels and their order.
 */
package com.minonix.pudding.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.SettingNomalActivity;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends ServerTest {

    @Test
    public void homeListsMastersAndOpensTheirScreens() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        HomePageActivity home = TestEnv.open(HomePageActivity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_home_masters);
        RecyclerView categories = (RecyclerView) home.findViewById(R.id.rv_home_categories);
        TestEnv.waitFor(() -> categories.getChildCount() == 3);
        // The current master comes first with its feature rows beneath it and the other master
        // last; row 5 is the volume row.
        assertEquals("客厅小灿|电量|消息|成员管理|小灿设置|音量|卧室小灿|", rowTexts(list));

        // drag the volume bar of the current master
        SeekBar bar = (SeekBar) list.getChildAt(5).findViewById(R.id.seekbar_volume);
        // The seeded volume of the current master is 60.
        assertEquals(60, bar.getProgress());
        bar.setProgress(35);
        // setProgress alone does not send anything, so the stop-tracking callback is invoked by
        // hand as on finger release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Waits for the server value and also for the bar to be enabled again.
        TestEnv.waitFor(() -> server.master("m2001").get("volume").getAsInt() == 35 && bar.isEnabled());
        TestEnv.idle(1000);
        // The row is looked up again after a second, since the list may have rebuilt its children.
        assertEquals(35, ((SeekBar) list.getChildAt(5).findViewById(R.id.seekbar_volume)).getProgress());
        assertEquals(35.0, AccountUtil.getCurrentMaster().getVolume(), 0);

        // the categories, a tap opens the play list
        assertEquals("儿歌", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The second category, index 1, is the one expected to carry the story title into the play
        // list.
        categories.getChildAt(1).performClick();
        Intent next = TestEnv.started(home, PlayListActivity.class);
        assertEquals("故事", ((HomePageCenterData) next.getParcelableExtra("EXTRA_PLAY_DATA")).getTitle());

        // the robot-setting row opens the settings
        list.performItemClick(list.getChildAt(4), 4, 4);
        TestEnv.started(home, SettingNomalActivity.class);

        // tapping the other master makes it current
        list.performItemClick(list.getChildAt(6), 6, 6);
        // Switching masters is given a second to settle before the id is checked.
        TestEnv.idle(1000);
        assertEquals("m2002", AccountUtil.getCurrentMasterId());
        // The other master moves up to second place, and the feature rows now follow it.
        assertEquals("客厅小灿|卧室小灿|电量|消息|成员管理|小灿设置|音量|", rowTexts(list));
    }

    private static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows come in two layouts: master rows contain item_tv1, the rest tv_content, and the
            // label is taken from whichever is present.
            TextView text = (TextView) row.findViewById(row.findViewById(R.id.item_tv1) != null ? R.id.item_tv1 : R.id.tv_content);
            sb.append(text.getText()).append('|');
        }
        return sb.toString();
    }
}
