package com.minonix.pudding.util;

import android.util.Base64;

import com.minonix.pudding.configwifi.data.BabyInfoData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * 对象序列化为 Base64 文本，存进 SharedPreferences
 */
public class SerialUtil {
    private static final String KEY_BABY_INFO = "SP_KEY_BABY_INFO_LIST";

    /**
     * Base64 text of the serialized object, null for null or on failure.
     */
    public static String serialize(Serializable object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object of serialize()'s text, null for null or on failure.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(String text) {
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return (T) ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored baby info by master id, null when none is stored.
     */
    public static Map<String, BabyInfoData> readBabyInfoDataList() {
        return deserialize(SharedPreferencesUtil.getStringValue(KEY_BABY_INFO, null));
    }

    public static void writeBabyInfoDataList(Map<String, BabyInfoData> map) {
        SharedPreferencesUtil.setStringValue(KEY_BABY_INFO, serialize((Serializable) map));
    }
}
