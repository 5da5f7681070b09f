/*
 * Builds and splits "HH:mm-HH:mm" time ranges and formats times and durations. getSecTime pads
 * both ends through toMinutes and toHHmm, which leave unparsable input as it is.
 */
package com.minonix.pudding.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间段工具，时间段格式为 "HH:mm-HH:mm"
 */
public class DateUtil {

    /**
     * 开始与结束时间拼成时间段，各取 HH:mm
     */
    public static String getSecTime(String start, String end) {
        // Example: "9:5" and "18:30" give "09:05-18:30".
        return toHHmm(start) + "-" + toHHmm(end);
    }

    /**
     * 时间段的开始时间
     */
    public static String getStartTime(String section) {
        // Example: "08:00-09:30" gives "08:00"; text without "-" comes back whole, trimmed.
        return section.split("-")[0].trim();
    }

    /**
     * 时间段的结束时间
     */
    public static String getDefEndTime(String section) {
        String[] parts = section.split("-");
        // Empty when the range has no "-".
        return parts.length > 1 ? parts[1].trim() : "";
    }

    /**
     * 当前时间 HH:mm
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * 播放总时长（秒）格式化为 mm:ss，超过一小时为 H:mm:ss
     */
    public static String formatPlayTotalTime(long seconds) {
        // Example: 3725 gives 1, 2, 5, formatted "1:02:05"; 125 gives "02:05".
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * "H:mm" 或 "HH:mm[:ss]" 转为当天的分钟数，无法解析时为 -1
     */
    static int toMinutes(String time) {
        try {
            String[] parts = time.trim().split(":");
            // Seconds are ignored: "8:30:15" gives 510. Null, one part or non-numbers are caught
            // and give -1.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String toHHmm(String time) {
        int minutes = toMinutes(time);
        // Unparsable input is returned unchanged, and null becomes "null".
        return minutes < 0 ? String.valueOf(time)
                : String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
