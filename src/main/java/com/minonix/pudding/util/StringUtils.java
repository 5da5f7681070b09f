package com.minonix.pudding.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * A MAC address in the full "xx:xx:xx:xx:xx:xx" form: each part padded to two lower-case hex
     * digits; no address gives all zeros.
     */
    public static String fillMac(String mac) {
        if (mac == null || mac.trim().length() == 0) {
            return "00:00:00:00:00:00";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : mac.trim().toLowerCase().split("[:-]")) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(part.length() < 2 ? "0" + part : part);
        }
        return sb.toString();
    }
}
