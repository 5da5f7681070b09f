/*
 * Downloads a URL to a file on a background thread and reports back on the main thread.
 * doInBackground streams the response into a sibling ".tmp" file and renames it onto the target
 * only once fully written. It returns either the file path or the caught exception, and
 * onPostExecute sends the result to onSucceed or onFailed depending on whether it is a Throwable.
 */
package com.minonix.pudding.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到指定文件，参数为 {url, filePath}；成功时结果为文件路径
 */
public class DownloadImageTask extends AsyncTask<String, Void, Object> {
    private final OnTaskExecuteListener listener;

    public DownloadImageTask(Context context, OnTaskExecuteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
        // params[1] is the target path and params[0] the URL; a call with fewer than two params
        // fails at once with an index exception.
        File file = new File(params[1]);
        // The body is written here first, so the target path only ever appears complete.
        File tmp = new File(params[1] + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Any 4xx or 5xx status counts as a failure and goes to the catch below, with the
            // status in the message.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // If renameTo reports false, the download fails as a whole.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
            return file.getPath();
        } catch (Exception e) {
            // Removes a partly written temporary file; the target file is left untouched.
            tmp.delete();
            // The exception becomes the task's result instead of propagating, so onPostExecute can
            // report it.
            return e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Throwable) {
            listener.onFailed((Throwable) result);
        } else {
            listener.onSucceed(result);
        }
    }
}
