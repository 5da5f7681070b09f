package com.minonix.pudding.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用的 Volley 请求队列
 */
public class VolleyTool {
    private static VolleyTool instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleyTool(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * One queue per application; a new application gets a new queue and the old one stops.
     */
    public static synchronized VolleyTool getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleyTool(app);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
