/*
 * Request body for resetting the password with an SMS code; it stores phone, validcode, pcode,
 * lang and newpasswd for serialisation and offers no getters.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqBaseData;

/**
 * @Description: 用验证码重置密码，newpasswd 为加盐 MD5 后的新密码
 */
public class ResetData extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String phone;
    private String validcode;
    private String pcode;
    private String lang;
    private String newpasswd;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setValidcode(String validcode) {
        this.validcode = validcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Stored as given; no hashing happens in this class.
     */
    public void setNewpasswd(String newpasswd) {
        this.newpasswd = newpasswd;
    }
}
