// Stand-in for the push service SDK's com.baidu.android.pushservice.PushManager (not served by any
// registry). No push service runs here: starting or resuming push work does nothing, so no channel is
// ever bound.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void resumeWork(Context context) {
    }
}
