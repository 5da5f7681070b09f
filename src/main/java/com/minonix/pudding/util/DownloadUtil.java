/*
 * Downloads a URL to a file on a new background thread and reports progress, success or failure
 * through a DownloadCallback, each call posted to a Handler on the main looper. An HTTP status of
 * 400 or above, and any exception, becomes a single fail call carrying an HttpException. Otherwise
 * progress calls follow as bytes are written, and success is posted once both streams are closed.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件，回调都在主线程
 */
public class DownloadUtil {

    public interface DownloadCallback {
        void success();

        void fail(HttpException e, String msg);

        /**
         * total is the Content-Length, or -1 when the server sends none; isUploading is false for
         * every call made here.
         */
        void downloading(long total, long current, boolean isUploading);
    }

    public static void download(Context context, final String url, String fileName, final String path,
                                final DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    int code = conn.getResponseCode();
                    // Error statuses stop before any file is created, and the finally below still
                    // disconnects.
                    if (code >= 400) {
                        postFail(main, callback, code, conn.getResponseMessage());
                        return;
                    }
                    final long total = conn.getContentLength();
                    File file = new File(path);
                    // A path with no parent folder throws here, and the catch below reports it as
                    // a -1 failure.
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long current = 0;
                        long lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            current += n;
                            // With a known length this is the percentage of bytes, so 8192 of
                            // 100000 bytes gives 8 and a call happens only when that number
                            // changes. With an unknown length it is the byte count itself, so
                            // every read calls back.
                            long percent = total > 0 ? current * 100 / total : current;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                // A final copy of current for the posted Runnable, since current
                                // keeps changing.
                                final long now = current;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.downloading(total, now, false);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success();
                        }
                    });
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null".
                    postFail(main, callback, -1, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void postFail(Handler main, final DownloadCallback callback, int code, final String msg) {
        final HttpException e = new HttpException(code, msg);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.fail(e, msg);
            }
        });
    }
}
