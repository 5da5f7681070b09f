package com.minonix.pudding.configwifi.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.juan.lib.voicecodec.VoiceSender;

/**
 * Wi-Fi setup by sound wave: the text the robot hears, and the end of the setup pages.
 */
public class ConfigWifiHelper {
    private static final ConfigWifiHelper INSTANCE = new ConfigWifiHelper();

    public static ConfigWifiHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The fields the robot reads, one a line: ssid, password, user id, then the two extra fields.
     */
    public String generateSoundwaveStr(String ssid, String password, String userId, String extra1, String extra2) {
        return ssid + "\n" + password + "\n" + userId + "\n" + extra1 + "\n" + extra2;
    }

    /**
     * Closes every config-network page: they finish on this local broadcast.
     */
    public void closeAllConfigNetworkActivity(Activity activity) {
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("com.minonix.pudding.action.finish.all.configwork"));
    }

    /**
     * Stops and releases the sound wave being played.
     */
    public void releaseConfigWifiVoice() {
        VoiceSender.stopPlaying();
    }
}
