/*
 * Copies the display's pixel width and height into AppConfig's static fields for other code to
 * read.
 */
package com.minonix.pudding.util;

import android.util.DisplayMetrics;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.GlobalApplication;

/**
 * 界面尺寸
 */
public class ViewUtil {

    /**
     * 从屏幕尺寸填写 AppConfig.WINDOW_WIDTH / WINDOW_HEIGHT
     */
    public static void initSize() {
        // The values reflect the orientation at the time of the call, so they go stale after a
        // rotation unless this runs again.
        DisplayMetrics dm = GlobalApplication.mApp.getResources().getDisplayMetrics();
        AppConfig.WINDOW_WIDTH = dm.widthPixels;
        AppConfig.WINDOW_HEIGHT = dm.heightPixels;
    }
}
