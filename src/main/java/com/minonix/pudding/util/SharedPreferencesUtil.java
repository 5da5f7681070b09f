/*
 * Wraps the app's private "pudding_sp" preferences file with typed getters and setters. Generic
 * string and long accessors sit under named ones for stored TTS response JSON, a one-way
 * show-version flag and two per-master values. Per-master keys append
 * AccountUtil.getCurrentMasterId() to a prefix, so each device keeps its own entry. The
 * current-master accessors follow whichever master is current at the time of the call.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonix.pudding.GlobalApplication;

/**
 * 应用的 SharedPreferences：账号、设置和缓存的值
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "pudding_sp";
    private static final String KEY_TTS_NEW_RESPONSE = "SP_KEY_TTS_NEW_RESPONSE";
    private static final String KEY_SETTING_SHOW_VERSION = "SP_KEY_SETTING_SHOW_VERSION";
    private static final String KEY_MASTER_VERSION = "SP_KEY_MASTER_VERSION_";
    private static final String KEY_MASTER_UPDATING_TIME = "SP_KEY_MASTER_UPDATING_TIME_";

    /**
     * Looked up on every call. Android caches the instance per file name, so this does not reread
     * the file each time.
     */
    private static SharedPreferences sp() {
        return GlobalApplication.mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void setStringValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get that
        // follows sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static long getLongValue(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void setLongValue(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static String getTtsNewResponseJson() {
        return getStringValue(KEY_TTS_NEW_RESPONSE, null);
    }

    public static void setTtsNewResponseJson(String json) {
        setStringValue(KEY_TTS_NEW_RESPONSE, json);
    }

    public static boolean isSettingShowVersion() {
        return sp().getBoolean(KEY_SETTING_SHOW_VERSION, false);
    }

    /**
     * Only ever sets true; nothing here clears it back to false.
     */
    public static void setSettingShowVersion() {
        sp().edit().putBoolean(KEY_SETTING_SHOW_VERSION, true).apply();
    }

    /**
     * The current master's version as last reported by the server.
     */
    public static String getMasterVersion() {
        return getStringValue(KEY_MASTER_VERSION + AccountUtil.getCurrentMasterId(), "1.0.0.0");
    }

    public static void setMasterVersion(String version) {
        setStringValue(KEY_MASTER_VERSION + AccountUtil.getCurrentMasterId(), version);
    }

    /**
     * When the current master's update was started, 0 when none.
     */
    public static long getMasterUpdingStartTime() {
        return getLongValue(KEY_MASTER_UPDATING_TIME + AccountUtil.getCurrentMasterId(), 0);
    }

    public static void setMasterUpdingStartTime(long time) {
        setLongValue(KEY_MASTER_UPDATING_TIME + AccountUtil.getCurrentMasterId(), time);
    }

    public static void resetMasterUpdateingTime() {
        resetMasterUpdateingTime(AccountUtil.getCurrentMasterId());
    }

    public static void resetMasterUpdateingTime(String masterId) {
        // Removing the key makes getMasterUpdingStartTime fall back to 0, which
        // Util.isMasterUpdateing reads as no update in progress. This overload clears a named
        // master, not only the current one.
        sp().edit().remove(KEY_MASTER_UPDATING_TIME + masterId).apply();
    }
}
