/*
 * Keeps the logged-in account in memory and in SharedPreferences. The login data is read from
 * preferences once per GlobalApplication.mApp instance and cached; each change goes back through
 * setLoginData, which serializes it again. The master list, current master and current user are
 * all derived from that login data, while the current master id and the per-master baby info are
 * stored separately. clearCache drops the login data and current master together.
 */
package com.minonix.pudding.util;

import android.text.TextUtils;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前账号：登录数据和它的主控列表、当前主控、宝宝信息。保存在 SharedPreferences 中，重启后仍在。
 */
public class AccountUtil {
    /**
     * Preference keys; KEY_FAMILY_DYNAMICS is a prefix completed with a master id.
     */
    private static final String KEY_LOGIN_DATA = "SP_KEY_LOGIN_DATA";
    private static final String KEY_CURRENT_MASTER = "SP_KEY_CURRENT_MASTER_ID";
    private static final String KEY_FAMILY_DYNAMICS = "SP_KEY_FAMILY_DYNAMICS_";

    /**
     * The login data read for this application instance.
     */
    private static LoginData loginData;
    /**
     * The GlobalApplication.mApp the cached loginData belongs to; a different instance makes
     * getLoginData read preferences again.
     */
    private static GlobalApplication loadedFor;

    public static synchronized LoginData getLoginData() {
        // Reads once per application instance; later calls return the cached object, so edits to
        // it are seen by all callers.
        if (loadedFor != GlobalApplication.mApp) {
            loginData = SerialUtil.deserialize(SharedPreferencesUtil.getStringValue(KEY_LOGIN_DATA, null));
            loadedFor = GlobalApplication.mApp;
        }
        return loginData;
    }

    public static synchronized void setLoginData(LoginData data) {
        loginData = data;
        loadedFor = GlobalApplication.mApp;
        // Serializes on every call, so the stored copy follows the in-memory object.
        SharedPreferencesUtil.setStringValue(KEY_LOGIN_DATA, SerialUtil.serialize(data));
    }

    /**
     * Writes the cached login data back after it was changed in place.
     */
    private static void save() {
        setLoginData(getLoginData());
    }

    /**
     * The logged-in user's id, null when no one is logged in.
     */
    public static String getUserId() {
        LoginData data = getLoginData();
        return data == null ? null : data.getUserId();
    }

    /**
     * The account's masters, an empty list when none.
     */
    public static ArrayList<MasterDetail> getMasterList() {
        // The fresh list returned when there is no data is not stored anywhere, so adding to it
        // changes nothing.
        LoginData data = getLoginData();
        if (data == null || data.getMasters() == null) {
            return new ArrayList<MasterDetail>();
        }
        return data.getMasters();
    }

    /**
     * Replaces the account's masters with the server's list.
     */
    public static synchronized void setMasterList(List<MasterDetail> masters) {
        LoginData data = getLoginData();
        if (data != null) {
            // Keeps a copy, so later changes to the caller's list do not touch the account.
            data.setMasters(new ArrayList<MasterDetail>(masters));
            save();
        }
    }

    public static int getMasterCount() {
        return getMasterList().size();
    }

    public static MasterDetail getMasterById(String id) {
        for (MasterDetail master : getMasterList()) {
            if (TextUtils.equals(id, master.getId())) {
                return master;
            }
        }
        return null;
    }

    /**
     * Adds the master, or replaces the one with its id.
     */
    public static synchronized void setMasterDetail(MasterDetail detail) {
        LoginData data = getLoginData();
        if (data == null) {
            return;
        }
        ArrayList<MasterDetail> masters = getMasterList();
        // Matches by id, not by object: indexOf finds the stored entry that getMasterById
        // returned. If no master has the id, the lookup gives null and i is -1.
        int i = masters.indexOf(getMasterById(detail.getId()));
        if (i >= 0) {
            masters.set(i, detail);
        } else {
            masters.add(detail);
        }
        // Puts the list back on the login data, which matters when getMasterList handed out a new
        // list because the data had none.
        data.setMasters(masters);
        save();
    }

    public static synchronized void deleteMaster(MasterDetail detail) {
        if (detail == null) {
            return;
        }
        ArrayList<MasterDetail> masters = getMasterList();
        // Removes by id, like setMasterDetail; saves only when something was removed.
        if (masters.remove(getMasterById(detail.getId()))) {
            save();
        }
    }

    /**
     * Same as deleteMaster.
     */
    public static void delMasterDetail(MasterDetail detail) {
        deleteMaster(detail);
    }

    /**
     * The chosen master while the account has it, else the first master, "" when none.
     */
    public static String getCurrentMasterId() {
        // A stored id that no longer names one of the account's masters is ignored. Example:
        // masters [a, b], stored id c gives a.
        String id = SharedPreferencesUtil.getStringValue(KEY_CURRENT_MASTER, null);
        if (getMasterById(id) != null) {
            return id;
        }
        ArrayList<MasterDetail> masters = getMasterList();
        // Does not store the fallback; the stored id is unchanged.
        return masters.isEmpty() ? "" : masters.get(0).getId();
    }

    public static void setCurrentMasterId(String id) {
        SharedPreferencesUtil.setStringValue(KEY_CURRENT_MASTER, id);
    }

    public static MasterDetail getCurrentMaster() {
        return getMasterById(getCurrentMasterId());
    }

    /**
     * The current user's entry among the current master's users.
     */
    private static User getCurrentUser() {
        MasterDetail master = getCurrentMaster();
        if (master != null && master.getUsers() != null) {
            for (User user : master.getUsers()) {
                // Compares each user's id with the logged-in user's id.
                if (TextUtils.equals(getUserId(), user.getUserId())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Whether the current user manages the current master.
     */
    public static boolean isManager() {
        User user = getCurrentUser();
        return user != null && user.isManager();
    }

    /**
     * Same as isManager.
     */
    public static boolean isCurrManager() {
        return isManager();
    }

    /**
     * The number of users bound to the current master.
     */
    public static int getUserNum() {
        MasterDetail master = getCurrentMaster();
        return master == null || master.getUsers() == null ? 0 : master.getUsers().size();
    }

    /**
     * Baby info is kept per master id in one map written by SerialUtil, separate from the login
     * data.
     */
    public static BabyInfoData getCurrentBabyInfoData(String masterId) {
        Map<String, BabyInfoData> map = SerialUtil.readBabyInfoDataList();
        return map == null ? null : map.get(masterId);
    }

    /**
     * Stores the master's baby info; null removes it.
     */
    public static void setCurrentBabyInfoData(String masterId, BabyInfoData data) {
        // A missing map is started empty, so the first store creates it.
        Map<String, BabyInfoData> map = SerialUtil.readBabyInfoDataList();
        if (map == null) {
            map = new HashMap<String, BabyInfoData>();
        }
        if (data == null) {
            map.remove(masterId);
        } else {
            map.put(masterId, data);
        }
        SerialUtil.writeBabyInfoDataList(map);
    }

    /**
     * Removes the family dynamics kept for the master.
     */
    public static void clearFamilyDynamicsData(String masterId) {
        // Writing null under the master's key removes what was kept for it.
        SharedPreferencesUtil.setStringValue(KEY_FAMILY_DYNAMICS + masterId, null);
    }

    /**
     * Forgets the account: login data and current master.
     */
    public static synchronized void clearCache() {
        loginData = null;
        // Marks the cleared state as loaded, so getLoginData returns null without reading
        // preferences again.
        loadedFor = GlobalApplication.mApp;
        SharedPreferencesUtil.setStringValue(KEY_LOGIN_DATA, null);
        SharedPreferencesUtil.setStringValue(KEY_CURRENT_MASTER, null);
    }
}
