/*
 * State of one master as the account data reports it: identity, connectivity, battery and power,
 * volume, switch settings, defence periods, do-not-disturb, timbre and bound users. It is
 * Serializable together with its nested GuardTime, NightMode and User types, so it can be saved
 * along with the account. Some fields, such as battery, power, powerSupply and timbre, have
 * getters only, while defense has only a setter.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 主控（机器人）详情，随账号序列化保存
 */
public class MasterDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Plain boolean with a setter, so the stored value can be flipped locally without a new reply.
     */
    private boolean online;
    private String wifissid;
    /**
     * A primitive int with no range check and no setter.
     */
    private int battery;
    private boolean power;
    private boolean powerSupply;
    /**
     * A double; setVolume stores it unchanged, with no clamping.
     */
    private double volume;
    /**
     * 移动侦测、生人勿近提醒：1 开，0 关
     */
    private int moveDetection;
    /**
     * Uses the same 1-on, 0-off encoding as moveDetection.
     */
    private int userEnterRemind;
    /**
     * Auto-defence on/off switch, separate from defense, which records whether the current time is
     * inside a period.
     */
    private boolean autoDenfense;
    /**
     * 当前时间是否处于布防时间段内
     */
    private boolean defense;
    /**
     * List of GuardTime periods; setGuardTimes stores the reference passed in.
     */
    private ArrayList<GuardTime> guardTimes;
    private NightMode nightMode;
    /**
     * Read-only here; no setter exists for timbre.
     */
    private String timbre;
    /**
     * Users bound to this master; because User.equals matches by userId, remove and contains work
     * with User objects taken from another MasterDetail.
     */
    private ArrayList<User> users;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public int getBattery() {
        return battery;
    }

    public boolean isPower() {
        return power;
    }

    public boolean isPowerSupply() {
        return powerSupply;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public int getMoveDetection() {
        return moveDetection;
    }

    public void setMoveDetection(int moveDetection) {
        this.moveDetection = moveDetection;
    }

    public int getUserEnterRemind() {
        return userEnterRemind;
    }

    public void setUserEnterRemind(int userEnterRemind) {
        this.userEnterRemind = userEnterRemind;
    }

    public boolean isAutoDenfense() {
        return autoDenfense;
    }

    public void setAutoDenfense(boolean autoDenfense) {
        this.autoDenfense = autoDenfense;
    }

    /**
     * Write-only: this class has no getter for defense.
     */
    public void setDefense(boolean defense) {
        this.defense = defense;
    }

    public ArrayList<GuardTime> getGuardTimes() {
        return guardTimes;
    }

    public void setGuardTimes(ArrayList<GuardTime> guardTimes) {
        this.guardTimes = guardTimes;
    }

    public NightMode getNightMode() {
        return nightMode;
    }

    public void setNightMode(NightMode nightMode) {
        this.nightMode = nightMode;
    }

    public String getTimbre() {
        return timbre;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }
}
