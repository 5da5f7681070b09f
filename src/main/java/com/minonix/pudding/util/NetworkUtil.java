/*
 * Reads the device's connection state through ConnectivityManager and WifiManager. getNetworkState
 * maps the active network to one of three int constants, and getNetState turns that int into a
 * name by indexing an array. getMac asks WifiManager for the Wi-Fi adapter's address.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class NetworkUtil {
    /**
     * These values double as indices into getNetState's name array, so they must stay 0, 1 and 2
     * in this order.
     */
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_NONE = 2;

    /**
     * The network type: 0 Wi-Fi, 1 another connection (mobile), 2 no network.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not connected all fall
        // through to NETWORK_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * The connection's name: "wifi", "mobile" or "none".
     */
    public static String getNetState(Context context) {
        return new String[]{"wifi", "mobile", "none"}[getNetworkState(context)];
    }

    /**
     * The Wi-Fi MAC address, null when unknown.
     */
    public static String getMac(Context context) {
        try {
            // The Wi-Fi service is looked up from the application context. Any exception is
            // printed and turned into null.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
