/*
 * Request body for changing the password: the user id plus the old and new passwords, all
 * write-only.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqBaseData;

/**
 * @Description: 修改密码，新旧密码均为加盐 MD5 后的值
 */
public class UpdatePwd extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String userId;
    private String oldPasswd;
    private String newPasswd;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Both passwords are stored as given; the hashing happens before these setters are called.
     */
    public void setOldPasswd(String oldPasswd) {
        this.oldPasswd = oldPasswd;
    }

    public void setNewPasswd(String newPasswd) {
        this.newPasswd = newPasswd;
    }
}
