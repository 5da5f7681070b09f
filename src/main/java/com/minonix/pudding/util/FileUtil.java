/*
 * Works out where downloaded images and the update package are stored, in per-type app folders,
 * and clears all of the app's SharedPreferences.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.os.Environment;

import com.juan.commonapi.secure.MD5Util;
import com.minonix.pudding.GlobalApplication;

import java.io.File;

/**
 * 文件与本地存储
 */
public class FileUtil {

    /**
     * 清空本应用全部 SharedPreferences（账号数据也在其中）
     */
    public static void cleanSharedPreference() {
        Context context = GlobalApplication.mApp;
        // Each preference set lives in shared_prefs as name.xml, and list() gives null when the
        // folder does not exist yet.
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.endsWith(".xml")) {
                // Strip ".xml" to get the set's name.
                context.getSharedPreferences(file.substring(0, file.length() - 4), Context.MODE_PRIVATE)
                        .edit().clear().commit();
            }
        }
    }

    /**
     * 图片下载保存的路径，文件名取自 url
     */
    public static String getDownloadImageFile(String url) {
        String name = MD5Util.md5(url);
        int dot = url.lastIndexOf('.');
        // Keep the extension only when the last dot follows the last slash, reduced to dots,
        // letters and digits; a URL ending "/cat" gets no extension and so ".jpg".
        String ext = dot > url.lastIndexOf('/') ? url.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
        return new File(dir(Environment.DIRECTORY_PICTURES), name + (ext.length() > 1 ? ext : ".jpg")).getPath();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 升级安装包的下载路径
     */
    public static String getUpdateApkFilePath() {
        return new File(dir(Environment.DIRECTORY_DOWNLOADS), "update.apk").getPath();
    }

    private static File dir(String type) {
        File dir = GlobalApplication.mApp.getExternalFilesDir(type);
        // getExternalFilesDir gives null when external storage is unavailable.
        if (dir == null) {
            dir = new File(GlobalApplication.mApp.getFilesDir(), type);
        }
        dir.mkdirs();
        return dir;
    }
}
