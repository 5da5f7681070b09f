/*
 * Shows a short Toast from any thread, using the application context so no activity is needed.
 */
package com.minonix.pudding.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.minonix.pudding.GlobalApplication;

/**
 * 在任意线程弹出 Toast，经主线程显示
 */
public class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final CharSequence text) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalApplication.mApp, text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast is shown at once. From any other thread it is posted to the
        // main looper, because Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void show(int resId) {
        show(GlobalApplication.mApp.getString(resId));
    }
}
