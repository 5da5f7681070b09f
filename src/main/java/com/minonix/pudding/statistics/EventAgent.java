/*
 * Forwards analytics events to Umeng's MobclickAgent using the application context stored by init.
 * Until init runs, every event is dropped without notice.
 */
package com.minonix.pudding.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计事件，交给友盟 MobclickAgent
 */
public class EventAgent {
    private static Context appContext;

    public static void init(Context context) {
        // The application context avoids holding an Activity in a static field.
        appContext = context.getApplicationContext();
    }

    public static void onEvent(String id) {
        if (appContext != null) {
            MobclickAgent.onEvent(appContext, id);
        }
    }

    public static void onEvent(String id, Map<String, String> map) {
        if (appContext != null) {
            MobclickAgent.onEvent(appContext, id, map);
        }
    }
}
