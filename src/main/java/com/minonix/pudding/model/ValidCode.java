/*
 * Request body asking the server to text a verification code; phone, usage, pcode and lang are
 * write-only strings, and no value is checked here.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqBaseData;

/**
 * @Description: 发送短信验证码，usage 为用途（"password"、"modify-phone" 等）
 */
public class ValidCode extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String phone;
    private String usage;
    private String pcode;
    private String lang;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
