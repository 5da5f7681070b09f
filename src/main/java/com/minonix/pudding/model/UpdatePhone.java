/*
 * Request body for changing the account phone number: it carries the user id, new phone, SMS code,
 * password, pcode and lang, all as write-only strings.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqBaseData;

/**
 * @Description: 更换手机号，password 为加盐 MD5 后的密码
 */
public class UpdatePhone extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String userId;
    private String newPhone;
    private String validCode;
    private String password;
    private String pcode;
    private String lang;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    /**
     * Stored as given; no hashing happens here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
