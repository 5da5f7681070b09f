package com.minonix.pudding.home;

import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The time rules of the settings screen; its module feature joining and touch counter are in SettingNomalTest. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void dateUtilSections() {
        assertEquals("08:05-18:00", DateUtil.getSecTime("8:05", "18:00:00"));
        assertEquals("22:00", DateUtil.getStartTime("22:00-07:00"));
        assertEquals("07:00", DateUtil.getDefEndTime("22:00-07:00"));
        assertEquals("", DateUtil.getDefEndTime("22:00"));
    }

    @Test
    public void timeSectionWithinADayAndAcrossMidnight() {
        String[] cases = {"08:00 08:00 18:00 true", "18:00 08:00 18:00 false", "07:59 08:00 18:00 false",
                "23:30 22:00 07:00 true", "06:59 22:00 07:00 true", "07:00 22:00 07:00 false",
                "12:00 22:00 07:00 false", "- 22:00 07:00 false"};
        for (String c : cases) {
            String[] p = c.split(" ");
            assertEquals(c, Boolean.parseBoolean(p[3]), Util.isCurrentTimeSection(p[0], p[1], p[2]));
        }
    }
}
