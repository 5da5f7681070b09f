/*
 * Login request body on top of JuanReqBaseData: phone and passwd can be set and read back, while
 * tm, wifimac, pcode, lang and pushid are write-only.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqBaseData;

/**
 * @Description: 登录请求，passwd 为加盐 MD5 后的密码，tm 为请求时间（毫秒），pcode 为区号
 */
public class LoginReq extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String phone;
    private String passwd;
    private String tm;
    private String wifimac;
    private String pcode;
    private String lang;
    private String pushid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPasswd() {
        return passwd;
    }

    /**
     * The string is stored exactly as given; no hashing happens in this class.
     */
    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }
}
