package com.minonix.pudding.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单 application 的 meta-data 中的渠道名和渠道号
 */
public class ChannelUtil {

    public static String getChannelName(Context context) {
        return getMetaData(context, "CHANNEL_NAME");
    }

    public static String getChannelNumber(Context context) {
        return getMetaData(context, "CHANNEL_NUMBER");
    }

    /**
     * The value as text (a number value is kept as a number by the manifest), "" when missing.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
