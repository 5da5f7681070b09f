/*
 * Hashes a password for the server by prefixing a fixed salt string and taking MD5Util.md5 of the
 * result.
 */
package com.minonix.pudding.util;

import com.juan.commonapi.secure.MD5Util;

/**
 * 密码加盐后做 MD5，登录、改密码、重置密码都发这个值
 */
public class PasswordUtil {

    public static String getJuanPassword(String password) {
        return MD5Util.md5("PASSWORD_SALT_PLACEHOLDER" + password);
    }
}
