/*
 * Account data returned by login and by the user-info call; userId and token are read-only here,
 * while phone, passwd and the masters list can be replaced later.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 登录返回的账号数据及其主控列表，序列化保存在本地
 */
public class LoginData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String userId;
    private String token;
    private String phone;
    private String passwd;
    private ArrayList<MasterDetail> masters;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public ArrayList<MasterDetail> getMasters() {
        return masters;
    }

    /**
     * Replaces the list reference; the MasterDetail entries stay shared with whoever passed the
     * list in.
     */
    public void setMasters(ArrayList<MasterDetail> masters) {
        this.masters = masters;
    }
}
