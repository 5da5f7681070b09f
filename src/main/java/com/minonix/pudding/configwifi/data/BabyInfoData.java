/*
 * Carries one nickname, read through its getter, and is Java-serializable with a fixed
 * serialVersionUID.
 */
package com.minonix.pudding.configwifi.data;

import java.io.Serializable;

/**
 * @Description: 宝宝信息，按主控 id 序列化保存
 */
public class BabyInfoData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
