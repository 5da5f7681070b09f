/*
 * Thin wrappers over android.util.Log that write only while DebugConstants.DEBUG is true. The
 * forms without a tag use the fixed tag "pudding". Error logging can also pass a Throwable to
 * print its stack trace.
 */
package com.minonix.pudding.util;

import android.util.Log;

import com.juan.app.DebugConstants;

/**
 * 日志，仅在 DebugConstants.DEBUG 打开时输出
 */
public class MLog {
    private static final String TAG = "pudding";

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void logd(String tag, String msg) {
        if (DebugConstants.DEBUG) {
            // String.valueOf turns a null message into the text "null", so a null message still
            // logs.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logi(String tag, String msg) {
        if (DebugConstants.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        if (DebugConstants.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg, Throwable tr) {
        if (DebugConstants.DEBUG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
