/*
 * Turns DebugConstants.DEBUG on for a given number of seconds, then restores the value saved at
 * the start of the run; the static state and the end task run on the main looper.
 */
package com.minonix.pudding.diagnosis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.juan.app.DebugConstants;
import com.minonix.pudding.util.MLog;

/**
 * 远程诊断：在给定秒数内打开应用日志
 */
public class AppDiagnosisUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean savedDebug;
    private static boolean running;
    private static final Runnable END = new Runnable() {
        @Override
        public void run() {
            MLog.logi("AppDiagnosisUtil", "app diagnosis end");
            DebugConstants.DEBUG = savedDebug;
            running = false;
        }
    };

    public static void beginAppDiagnosis(Context context, int seconds) {
        // Only the first call of a run saves the flag; a later call would save true and leave
        // debug on.
        if (!running) {
            savedDebug = DebugConstants.DEBUG;
            running = true;
        }
        // A repeat call restarts the countdown: 60 s at t=0, then 30 s at t=10, ends at t=40.
        MAIN.removeCallbacks(END);
        DebugConstants.DEBUG = true;
        MLog.logi("AppDiagnosisUtil", "app diagnosis begin for " + seconds + "s");
        MAIN.postDelayed(END, seconds * 1000L);
    }
}
