/*
 * Request body for the registration check; phone is its only field and is write-only.
 */
package com.minonix.pudding.model.data;

/**
 * @Description: 检查手机号是否已注册
 */
public class CheckRegist extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
