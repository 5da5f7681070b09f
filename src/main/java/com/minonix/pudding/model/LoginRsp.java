/*
 * Login response: the inherited result and msg, plus a LoginData payload holding the account and
 * its masters.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.LoginData;

/**
 * @Description: 登录应答
 */
public class LoginRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
